/*
 * Drives plan and bundle purchases through the UI of a signed-in MainActivity and then checks both
 * the screens and the server's records. Each test reaches a confirmation dialog through confirm(),
 * which fills the Nova number twice, opens the plans screen and clicks a product by its text. The
 * tests read server state back with server() queries: field 4 of CustomerDetails is the customer's
 * plan, and GetBalance gives a balance. Together these show each charge landing on the BL and each
 * plan change landing on the customer.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import layout.PlanFragment;
import layout.TopupFragment;

public class PlanTest extends BackendTestBase {

    @Test
    public void aPlanBoughtChangesTheCustomersPlanAndTheBlsBalance() throws Exception {
        // The activity is built through a controller rather than signedIn() so that the test can
        // recreate it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signedInIntent());
        Fragment confirm = confirm(controller.setup().get(), "Flash100", "ConfirmaPlan");
        List<String> shown = texts(confirm.getView());
        // The dialog's texts, in order, are the product, its charge with cents, and the two
        // buttons.
        assertEquals(Arrays.asList("Flash100", "Cargo total $100.00", "Continuar", "Cancelar"), shown);

        // the screen turns: the confirmation comes back with the same product
        MainActivity activity = controller.recreate().get();
        confirm = waitFor(activity, "ConfirmaPlan");
        // Comparing with the list captured before recreate() shows that the restored dialog kept
        // its product and charge, not just its tag.
        assertEquals(shown, texts(confirm.getView()));

        confirm.getView().findViewById(R.id.btnContinuar).performClick();

        assertEquals(Arrays.asList("Compra exitosa", "Flash100"), texts(waitFor(activity, "PlanOk").getView()));
        // CustomerDetails fields are number, activation, port-in flag, balance, plan and so on, so
        // index 4 is the plan, which is Flash200 before the purchase.
        assertEquals("Flash100", server("CustomerDetails?dn=525512345678").split("\\|")[4]);
        // The BL starts at 1500 (cancelBuysNothing reads 1500.0), so 1500 − 100 gives 1400.0.
        assertEquals("Mi saldo actual $1400.0", activity.getActionBar().getSubtitle().toString());
    }

    @Test
    public void aBundleBoughtChargesTheBl() throws Exception {
        MainActivity activity = signedIn();
        Fragment confirm = confirm(activity, "Uber", "ConfirmaBundle");
        assertEquals("Cargo total $50.00", texts(confirm.getView()).get(1));

        confirm.getView().findViewById(R.id.btnContinuar).performClick();

        assertEquals(Arrays.asList("Compra exitosa", "Uber"), texts(waitFor(activity, "BundleOk").getView()));
        // the 50 topped up to the customer paid for the bundle
        assertEquals("35.5", server("GetBalance?dn=525512345678"));
        // The BL pays 1500 − 50 = 1450. The customer stays at 35.5 because the 50 it received went
        // on the bundle.
        assertEquals("Mi saldo actual $1450.0", activity.getActionBar().getSubtitle().toString());
    }

    @Test
    public void aPurchaseTheServerRefusesShowsItsReasonAndKeepsThePlan() throws Exception {
        // the BL's whole balance goes to the customer, who could then pay the plan itself
        server("Topup?src=525500000001&dst=525512345678&amount=1500&tid=5200001");
        MainActivity activity = signedIn();
        confirm(activity, "Flash100", "ConfirmaPlan").getView().findViewById(R.id.btnContinuar).performClick();

        // With the BL at 0 after the transfer, the charge to the BL is refused as Saldo
        // insuficiente, so nothing is activated even though the customer's 1535.5 covers 100.
        assertEquals("Saldo insuficiente", texts(waitFor(activity, "PlanError").getView()).get(1).trim());
        assertEquals("Flash200", server("CustomerDetails?dn=525512345678").split("\\|")[4]);
    }

    @Test
    public void cancelBuysNothing() throws Exception {
        final MainActivity activity = signedIn();
        confirm(activity, "Flash100", "ConfirmaPlan").getView().findViewById(R.id.btnCancelar).performClick();
        // The checks wait for the dialog's tag to disappear, so they run after the cancel has been
        // handled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("ConfirmaPlan") == null;
            }
        });

        assertNull(activity.getFragmentManager().findFragmentByTag("PlanOk"));
        // The BL still holds 1500.0 and the plan is still Flash200, so neither a top-up nor an
        // activation took place.
        assertEquals("1500.0", server("GetBalance?dn=525500000001"));
        assertEquals("Flash200", server("CustomerDetails?dn=525512345678").split("\\|")[4]);
    }

    /** From the top-up screen, through Planes y Paquetes to the product's confirmation for 5512345678. */
    private static Fragment confirm(final MainActivity activity, String product, String tag) throws Exception {
        settle();
        ((EditText) activity.findViewById(R.id.flashDN)).setText("5512345678");
        ((EditText) activity.findViewById(R.id.flashDNC)).setText("5512345678");
        // Requests stay held until release.countDown(), which lets the test see the loading
        // dialogs before the lists fill.
        CountDownLatch release = holdTasks();
        activity.findViewById(R.id.btnPlan).performClick();
        waitFor(activity, "Cargando"); // the lists' loading dialogs show while their requests wait their turn
        release.countDown();
        // The lists count as loaded only when PlansList has 12 children and BundlesListLayout has
        // 8. The plans view is null-checked first because the plans screen may not be attached
        // yet.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View plans = activity.findViewById(R.id.PlansList);
                View bundles = activity.findViewById(R.id.BundlesListLayout);
                return plans != null && ((ViewGroup) plans).getChildCount() == 12
                        && ((ViewGroup) bundles).getChildCount() == 8;
            }
        });
        Fragment plans = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(plans instanceof PlanFragment);
        assertEquals("Planes y Paquetes", activity.getTitle().toString());

        // find() picks the product's view by its text, and clicking it opens the dialog that
        // waitFor then looks up by tag.
        find(plans.getView(), product).performClick();
        Fragment confirm = waitFor(activity, tag);
        // Picking a product also returns the content area to TopupFragment, so the dialog shows
        // above the top-up screen.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof TopupFragment);
        return confirm;
    }
}
