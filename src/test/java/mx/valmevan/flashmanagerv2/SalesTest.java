package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class SalesTest extends BackendTestBase {

    @Test
    public void showsARowPerSaleIncludingATopupJustDone() throws Exception {
        InputStream in = new URL("http://api.nova.example/backend/Topup?src=525500000001&dst=525512345678"
                + "&amount=100&tid=5200001&opt=Recarga100").openStream();
        assertEquals("OK|Recarga aplicada a 525512345678", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();

        MainActivity activity = signedIn();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        find(activity.findViewById(R.id.nav_view), "Historial de ventas").performClick();
        shadowOf(activity.getMainLooper()).idle();
        final ViewGroup table = (ViewGroup) activity.findViewById(R.id.SalesTableContent);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return table.getChildCount() > 0;
            }
        });

        assertEquals(Arrays.asList(
                "2017-05-02", "525512345678", "Flash200", "200",
                "2017-05-10", "523312340001", "Recarga100", "100",
                "2017-05-15", "528112345679", "Libre150", "150",
                LocalDate.now().toString(), "525512345678", "Recarga100", "100"), texts(table));
    }
}
