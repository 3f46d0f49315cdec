/*
 * Exercises the top-up form of a signed-in MainActivity: a successful top-up, one the server
 * refuses, and each validation error. It checks the result dialogs, the balance subtitle and the
 * server's balances. topup() fills the number, its confirmation and the amount, clears earlier
 * errors, and presses the top-up button.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class TopupTest extends BackendTestBase {

    @Test
    public void aTopupChargesTheBlAndShowsTheChargeAndTheNewBalance() throws Exception {
        // A controller keeps the activity recreatable for the rotation check at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signedInIntent());
        final MainActivity activity = controller.setup().get();
        topup(activity, "5512345678", "5512345678", "100");
        Fragment ok = waitFor(activity, "TopupOK");

        List<String> shown = texts(ok.getView());
        // The second text is the top-up's date and time. The actual text doubles as the failure
        // message.
        assertTrue(shown.get(1), shown.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Unlike the plan dialog's $100.00, the top-up charge shows no cents.
        assertEquals("Cargo total $100", shown.get(2));
        assertEquals("Mi saldo actual $1400.0", activity.getActionBar().getSubtitle().toString());
        // After a success all three fields are cleared.
        for (int id : new int[] {R.id.flashDN, R.id.flashDNC, R.id.monto}) {
            assertEquals("", field(activity, id).getText().toString());
        }
        // The customer had 35.5, so 35.5 + 100 = 135.5.
        assertEquals("135.5", server("GetBalance?dn=525512345678"));

        // the screen turns: the confirmation still shows the charge
        assertEquals("Cargo total $100", texts(waitFor(controller.recreate().get(), "TopupOK").getView()).get(2));
    }

    @Test
    public void aTopupTheServerRefusesShowsItsReason() throws Exception {
        // the BL's whole balance was spent before
        server("Topup?src=525500000001&dst=525512345678&amount=1500&tid=5200001");
        MainActivity activity = signedIn();
        topup(activity, "5512345678", "5512345678", "100");

        Fragment error = waitFor(activity, "TopupError");
        assertEquals("Saldo insuficiente", texts(error.getView()).get(1).trim());
        // The customer holds 35.5 + 1500 = 1535.5, so the refused 100 never arrived.
        assertEquals("1535.5", server("GetBalance?dn=525512345678"));
    }

    @Test
    public void wrongFieldsShowTheirErrorAndSendNothing() throws Exception {
        MainActivity activity = signedIn();
        String[][] cases = {
            {"", "", "100", "Se requiere un número Nova"},
            {"5512345678", "5512345679", "100", "El número Nova no coincide"},
            {"5512345678", "5512345678", "", "Se requiere un monto"},
            {"5512345678", "5512345678", "49", "Monto debe ser entre $50 y $1000"},
            {"5512345678", "5512345678", "1001", "Monto debe ser entre $50 y $1000"},
            {"5512345678", "5512345678", "10a", "Monto de recarga inválido"},
        };
        // fieldWithError[i] is the field expected to carry the message of cases[i].
        int[] fieldWithError = {R.id.flashDN, R.id.flashDNC, R.id.monto, R.id.monto, R.id.monto, R.id.monto};
        for (int i = 0; i < cases.length; i++) {
            topup(activity, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(cases[i][3], String.valueOf(field(activity, fieldWithError[i]).getError()));
        }

        // The BL is still at 1500.0 and no result dialog exists, so no case reached the server.
        assertEquals("1500.0", server("GetBalance?dn=525500000001"));
        assertNull(activity.getFragmentManager().findFragmentByTag("TopupOK"));
        assertNull(activity.getFragmentManager().findFragmentByTag("TopupError"));
    }

    private static void topup(MainActivity activity, String dn, String dnc, String amount) {
        String[] texts = {dn, dnc, amount};
        int[] ids = {R.id.flashDN, R.id.flashDNC, R.id.monto};
        for (int i = 0; i < ids.length; i++) {
            field(activity, ids[i]).setText(texts[i]);
            // Errors are cleared because every case reuses the same activity. Without this, case
            // 4's message left on the amount field would let case 5 pass even if the click
            // validated nothing.
            field(activity, ids[i]).setError(null);
        }
        activity.findViewById(R.id.btnRecargar).performClick();
    }

    private static EditText field(MainActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
