/*
 * Exercises MainActivity as a signed-in BL against the test backend. It covers the header, balance
 * and country flag, a BL whose lists are all empty, and jumping between screens before their
 * requests finish. It also walks through every drawer entry and the logout. Tests that must see a
 * loading dialog hold the serial AsyncTask worker first. The others use settle() or open() to wait
 * for queued tasks. The flag is read from the toolbar menu's second item.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import layout.AdtCoverageFragment;
import layout.AdtCustomersFragment;
import layout.AdtProspectFragment;
import layout.CustomersFragment;
import layout.GuideFragment;
import layout.InboxFragment;
import layout.SalesFragment;
import layout.TopupFragment;

public class MainActivityTest extends BackendTestBase {

    @Test
    public void showsTheBlsHeaderFlagAndBalance() throws Exception {
        // With the worker held, the balance request queues and its "Cargando" dialog stays up long
        // enough to be found.
        CountDownLatch release = holdTasks();
        final MainActivity main = signedIn();
        waitFor(main, "Cargando"); // the balance's loading dialog shows while the request waits its turn
        release.countDown();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The subtitle may be padded, so it is trimmed. The wait also covers the BL photo,
                // which loads separately from the balance.
                return String.valueOf(main.getActionBar().getSubtitle()).trim().equals("Mi saldo actual $1500.0")
                        && ((ImageView) main.findViewById(R.id.imgBL)).getDrawable() != null;
            }
        });

        // Recargas is the screen shown at start.
        assertEquals("Recargas", main.getTitle().toString());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof TopupFragment);
        assertEquals("Juan Perez Lopez", texts(main.findViewById(R.id.txtBLName)).get(0));
        assertEquals("BL ID: 5200001", texts(main.findViewById(R.id.txtBLID)).get(0));
        assertEquals(R.drawable.mx30x30, shadowOf(flag(main)).getCreatedFromResId());

        // Only the team id changes, and that alone switches the flag from mx30x30 to co30x30.
        MainActivity colombian = Robolectric.buildActivity(MainActivity.class,
                signedInIntent().putExtra("tid", "6800001")).setup().get();
        // Idling lets the menu and its flag icon be set up before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.co30x30, shadowOf(flag(colombian)).getCreatedFromResId());
    }

    @Test
    public void aBlWithNoRecordsSeesEmptyListsWithNothingThrown() throws Exception {
        // A team id with no customers, sales, prospects or ADT customers on the backend; every
        // screen must still open without an exception.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedInIntent().putExtra("tid", "5200002")
                .putExtra("msisdn", "525500000002").putExtra("nombreBL", "Pedro Sanchez Ruiz")).setup().get();

        open(main, "Mis Clientes");
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.CustomersDynamicList)).getChildCount());
        assertNull(find(main.getWindow().getDecorView(), "Actualizando mi lista de clientes..."));
        open(main, "Historial de ventas");
        assertEquals(0, texts(main.findViewById(R.id.SalesTableContent)).size());
        open(main, "Mis Prospectos ADT");
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.AdtProspectsDynamicList)).getChildCount());
        open(main, "Mis Clientes ADT");
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.AdtCustomersDynamicList)).getChildCount());

        open(main, "Cobertura ADT");
        Spinner estados = (Spinner) main.findViewById(R.id.spinnerEstado);
        // A state with no localities leaves only the prompt item in the second spinner.
        estados.setSelection(((ArrayAdapter<String>) estados.getAdapter()).getPosition("Sonora"));
        settle();
        Spinner municipios = (Spinner) main.findViewById(R.id.spinnerMunicipio);
        assertEquals(1, municipios.getCount());
        assertEquals("-- Selecciona una localidad --", municipios.getItemAtPosition(0));
    }

    @Test
    public void leavingScreensBeforeTheyLoadLeavesNoLoadingDialogAndThrowsNothing() throws Exception {
        MainActivity main = signedIn();
        // Startup requests finish first, so the plan request and the screen switches are the only
        // ones queued.
        settle();
        ((EditText) main.findViewById(R.id.flashDN)).setText("5512345678");
        ((EditText) main.findViewById(R.id.flashDNC)).setText("5512345678");
        main.findViewById(R.id.btnPlan).performClick();
        // Tapping without waiting replaces each screen before its request returns, so results
        // arrive for fragments that are no longer shown.
        for (String entry : new String[] {"Mis Clientes", "Historial de ventas", "Mis Prospectos ADT",
                "Mis Clientes ADT", "Guia de uso"}) {
            tap(main, entry);
        }
        settle();

        // After every queued task has finished, no loading dialog may remain, and the last tapped
        // screen is the one shown.
        assertNull(main.getFragmentManager().findFragmentByTag("Cargando"));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof GuideFragment);
    }

    private static Drawable flag(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(1).getIcon();
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndCloseEndsTheSession() throws Exception {
        MainActivity main = signedIn();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View navigationButton = null;
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The navigation button is the toolbar's ImageButton; if there were several, the last one
        // would be kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navigationButton = toolbar.getChildAt(i);
            }
        }
        navigationButton.performClick();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must only close the drawer, not finish the activity.
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        Object[][] entries = {
                {"Mis Clientes", "Mis Clientes Flash Mobile", CustomersFragment.class},
                {"Historial de ventas", "Historial de ventas", SalesFragment.class},
                {"Guia de uso", "Gu\u00eda de uso", GuideFragment.class},
                {"Cobertura ADT", "Cobertura Flash Seguridad", AdtCoverageFragment.class},
                {"Mis Prospectos ADT", "Mis Prospectos ADT", AdtProspectFragment.class},
                {"Mis Clientes ADT", "Mis Clientes Flash Seguridad", AdtCustomersFragment.class},
                {"Notificaciones", "Notificaciones", InboxFragment.class},
                {"Recargas", "Recargas", TopupFragment.class}};
        for (Object[] entry : entries) {
            navigationButton.performClick();
            find(main.findViewById(R.id.nav_view), (String) entry[0]).performClick();
            settle();
            assertEquals(entry[1], main.getTitle().toString());
            assertEquals(entry[2], main.getFragmentManager().findFragmentById(R.id.fragment_content).getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        // Stored credentials are written first, so the check below can tell that logout overwrote
        // them.
        main.getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE).edit()
                .putString("tid", "5200001").putString("pwd", "flash123").commit();
        navigationButton.performClick();
        find(main.findViewById(R.id.nav_view), "Cerrar sesion").performClick();
        assertTrue(main.isFinishing());
        // After logout both keys hold empty strings; a removed key would return the null default
        // instead.
        assertEquals("", main.getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE).getString("tid", null));
        assertEquals("", main.getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE).getString("pwd", null));
    }
}
