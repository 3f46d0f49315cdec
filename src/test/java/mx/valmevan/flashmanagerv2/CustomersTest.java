/*
 * Checks the "Mis Clientes" screen against the customers the test backend returns for the
 * signed-in BL. customers() holds the serial AsyncTask worker so that the loading dialog can be
 * seen while the list request waits. It then releases the worker and waits for all ten rows.
 * shown() flattens each two-row customer into name, number, plan, activation, balance, validity
 * and the drawables of its icons. Validity dates are computed from today with inDays, so the
 * expected values move with the run date.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import layout.TopupFragment;

public class CustomersTest extends BackendTestBase {

    @Test
    public void listsEachCustomerWithItsDetailsFlagAndAlerts() throws Exception {
        MainActivity activity = signedIn();
        ViewGroup list = customers(activity);

        // Once the list has loaded, no "updating my list" notice may remain anywhere in the
        // window.
        assertNull(find(activity.getWindow().getDecorView(), "Actualizando mi lista de clientes..."));
        // Icons come out in layout order: the country flag first, then alerts such as no plan, no
        // balance or plan about to expire. A customer with none of these shows only the flag.
        assertEquals(Arrays.asList(
                "ANA SOFIA RAMIREZ TORRES|525512345678|Flash200|2016-09-12|$35.5|" + inDays(25)
                        + "|[mx50x50, ic_port_in]",
                "LUIS ALBERTO HERNANDEZ CRUZ|523312340001|Sin plan|2016-11-03|$45.0|N/A|[mx50x50, ic_plan_inactivo]",
                "CARLOS ANDRES RESTREPO|573101234567|N/A|2017-01-20|$0.0|N/A|[co50x50, ic_plan_inactivo, ic_no_saldo]",
                "GUADALUPE MARTINEZ GARZA|528112345679|Libre150|2017-02-08|$12.0|" + inDays(2)
                        + "|[mx50x50, ic_prox_vencer]",
                "VALENTINA OSPINA CASTRO|573209876543|Vive300|2017-03-14|$60.0|" + inDays(20) + "|[co50x50]"),
                shown(list));

        find(list, "¿Qué significa esto?").performClick();
        shadowOf(activity.getMainLooper()).idle();
        Fragment whatsThis = activity.getFragmentManager().findFragmentByTag("QueEs");
        assertTrue(whatsThis instanceof WhatsThisFragment);
        assertNotNull(whatsThis.getView());
    }

    @Test
    public void recargasYPlanesOpensTheTopupWithTheCustomersNumber() throws Exception {
        MainActivity activity = signedIn();
        ViewGroup list = customers(activity);

        // Child 4 is the first row of the third customer, since there are two rows per customer.
        // The full number 573101234567 is expected in both fields without its first two digits.
        find(list.getChildAt(4), "Recargas y Planes").performClick();
        shadowOf(activity.getMainLooper()).idle();

        Fragment topup = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(topup instanceof TopupFragment);
        assertEquals("3101234567", ((TextView) topup.getView().findViewById(R.id.flashDN)).getText().toString());
        assertEquals("3101234567", ((TextView) topup.getView().findViewById(R.id.flashDNC)).getText().toString());
    }

    /** Opens "Mis Clientes" and waits for the 5 customers (2 rows each). */
    private static ViewGroup customers(final MainActivity activity) throws Exception {
        // Settling first lets the screen's startup requests finish, so the held worker blocks only
        // the list request.
        settle();
        CountDownLatch release = holdTasks();
        tap(activity, "Mis Clientes");
        // The dialog must be seen before release; afterwards it can close before any check runs.
        waitFor(activity, "Cargando"); // the list's loading dialog shows while the request waits its turn
        release.countDown();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup list = (ViewGroup) activity.findViewById(R.id.CustomersDynamicList);
                // Ten children means five customers at two rows each; a partly built list keeps
                // the wait going.
                return list != null && list.getChildCount() == 10;
            }
        });
        return (ViewGroup) activity.findViewById(R.id.CustomersDynamicList);
    }

    /** Per customer: name|number|plan|activation|balance|validity|[background drawables]. */
    private static List<String> shown(ViewGroup list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i += 2) {
            List<String> d = texts(list.getChildAt(i));
            List<String> info = texts(list.getChildAt(i + 1));
            // Columns are picked by their position among the visible texts, so a layout change
            // shifts them. The name's runs of whitespace are collapsed to single spaces.
            shown.add(d.get(0).replaceAll("\\s+", " ").trim() + "|" + d.get(1) + "|" + d.get(3) + "|"
                    + info.get(1) + "|" + info.get(4) + "|" + info.get(7) + "|" + icons(list.getChildAt(i)));
        }
        return shown;
    }

    private static List<String> icons(View root) {
        List<String> icons = new ArrayList<>();
        // Only ImageViews with a background count. An ImageView without one is not searched
        // further, since it has no children.
        if (root instanceof ImageView && root.getBackground() != null) {
            icons.add(root.getResources().getResourceEntryName(
                    shadowOf(root.getBackground()).getCreatedFromResId()));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                icons.addAll(icons(((ViewGroup) root).getChildAt(i)));
            }
        }
        return icons;
    }

    private static String inDays(int days) {
        // ISO date, for example today plus 25 days as yyyy-MM-dd, matching the validity shown for
        // a plan.
        return LocalDate.now().plusDays(days).toString();
    }
}
