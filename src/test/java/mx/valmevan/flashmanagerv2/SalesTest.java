/*
 * Records a top-up on the server, signs in, opens the sales history and checks its table. The
 * table holds the three sales from the data plus the new one, with four cells per row: date,
 * number, product and amount.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

public class SalesTest extends BackendTestBase {

    @Test
    public void showsARowPerSaleIncludingATopupJustDone() throws Exception {
        assertEquals("OK|Recarga aplicada a 525512345678",
                server("Topup?src=525500000001&dst=525512345678&amount=100&tid=5200001&opt=Recarga100"));

        MainActivity activity = signedIn();
        open(activity, "Historial de ventas");
        ViewGroup table = (ViewGroup) activity.findViewById(R.id.SalesTableContent);

        // The last row carries today's date because the server stamps a new sale with
        // LocalDate.now().
        assertEquals(Arrays.asList(
                "2017-05-02", "525512345678", "Flash200", "200",
                "2017-05-10", "523312340001", "Recarga100", "100",
                "2017-05-15", "528112345679", "Libre150", "150",
                LocalDate.now().toString(), "525512345678", "Recarga100", "100"), texts(table));
    }
}
