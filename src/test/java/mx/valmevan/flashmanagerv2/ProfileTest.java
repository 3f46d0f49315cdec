/*
 * Checks the profile screen reached from the navigation drawer. Each of the header's name, ID and
 * picture opens a new ProfileFragment. That screen shows the BL's name, Team ID, number and store
 * link, loads the BL photo, and can copy or share an invitation built from the link.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import layout.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class ProfileTest extends BackendTestBase {

    /**
     * The invitation is a fixed text, a blank line, then the store link that the profile shows
     * last.
     */
    private static final String INVITATION = "Visita mi tienda en linea de Nova, donde podr\u00e1s encontrar"
            + " los mejores servicios para ti y tu familia.\n\nhttp://juanperez.nova.example";

    @Test
    public void theDrawerHeaderOpensTheProfileWhichCopiesAndSharesTheStoreLink() throws Exception {
        final MainActivity activity = signedIn();
        // The test waits for the balance subtitle before using the drawer, so the later BL ID
        // subtitle can only come from opening the profile.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(activity.getActionBar().getSubtitle()).startsWith("Mi saldo");
            }
        });
        for (int header : new int[] {R.id.txtBLName, R.id.txtBLID, R.id.imgBL}) {
            Fragment before = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            activity.findViewById(header).performClick();
            // Idling the main looper runs the posted fragment transaction, so the next lookup sees
            // the new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment after = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
            // The fragment must be a new instance on every click, including the second and third,
            // when a profile is already showing.
            assertNotSame(before, after);
            assertTrue(after instanceof ProfileFragment);
        }
        assertEquals("Mi Perfil", activity.getTitle().toString());
        assertEquals("BL ID: 5200001", activity.getActionBar().getSubtitle().toString());

        final View profile = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        assertEquals(Arrays.asList("Juan Perez Lopez", "5200001", "525500000001",
                "http://juanperez.nova.example"), texts(profile));
        // The photo arrives asynchronously and counts as loaded once the ImageView holds a
        // BitmapDrawable.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) profile.findViewById(R.id.imgProfileBL)).getDrawable() instanceof BitmapDrawable;
            }
        });

        profile.findViewById(R.id.imgBtnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(INVITATION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Tu tienda personalizada ha sido copiada", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.imgBtnShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is a plain-text ACTION_SEND carrying the same
        // invitation as the clipboard.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(INVITATION, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
