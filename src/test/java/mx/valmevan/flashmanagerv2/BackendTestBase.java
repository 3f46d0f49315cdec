package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.Backend;

/**
 * Each test gets a fresh stand-in server (stubs/server) that the app's HTTP and HTTPS reach as their proxy;
 * the device trusts the server's certificate. Every test fails if the app asked anything over plain HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected Backend backend;
    /**
     * Static because holdTasks is static; stopBackend counts it down so a test that fails before
     * its release does not leave AsyncTask's serial worker blocked for the next test.
     */
    private static CountDownLatch held;

    @Before
    public void startBackend() {
        backend = new Backend(Paths.get("stubs/server/data.txt"));
        // Port 0 lets the server take any free port.
        backend.start(0);
        backend.proxyThisJvm();
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (held != null) {
            held.countDown();
        }
        // Fails the test if any request went over plain HTTP.
        assertEquals(Collections.emptyList(), backend.cleartext());
    }

    /** Idles the main looper until the condition holds: AsyncTasks run on real threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 20 ms give the screen about six seconds, plus the time spent idling.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the screen never reached the expected state");
    }

    /** Idles until the AsyncTasks started so far (run one after another) have shown their results. */
    protected static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // AsyncTask runs tasks one after another, so get() on this empty task returns only after
        // every earlier task finished; the second idle then delivers their onPostExecute results.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer entry as a user does and waits for its screen to load. */
    protected static MainActivity open(MainActivity activity, String entry) throws Exception {
        tap(activity, entry);
        settle();
        return activity;
    }

    /** Taps a drawer entry as a user does, without waiting. */
    protected static void tap(MainActivity activity, String entry) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        find(activity.findViewById(R.id.nav_view), entry).performClick();
    }

    /** Keeps AsyncTask's worker busy, as a slow earlier request does, until the latch is counted down. */
    protected static CountDownLatch holdTasks() {
        // Kept in held as well so stopBackend can release the worker if the test never does.
        final CountDownLatch release = held = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return release;
    }

    /** Waits for the dialog shown under this tag. */
    protected static Fragment waitFor(final Activity activity, final String tag) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
                // The view is checked too: the fragment is found by tag as soon as it is added,
                // before its view exists.
                return dialog != null && dialog.getView() != null;
            }
        });
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Asks the stand-in server directly, through the same proxy the app uses. */
    protected static String server(String query) throws Exception {
        try (InputStream in = new URL("https://backend.example/FlashManagerBE/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** The intent LoginScreen opens MainActivity with for Juan Perez (5200001 in data.txt). */
    protected static Intent signedInIntent() {
        // These extras must equal the ones LoginScreen sends; LoginScreenTest compares them by
        // their string form.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tid", "5200001").putExtra("msisdn", "525500000001")
                .putExtra("nombreBL", "Juan Perez Lopez").putExtra("webalias", "juanperez")
                .putExtra("emailBL", "juan.perez@nova.example")
                .putExtra("fotografia", "https://backend.example/FlashManagerBE/photo/5200001.png");
    }

    protected static MainActivity signedIn() {
        return Robolectric.buildActivity(MainActivity.class, signedInIntent()).setup().get();
    }

    /** The texts of the visible TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Views that are not VISIBLE, INVISIBLE or GONE, are skipped with their whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The visible TextView under root that shows exactly this text, or null. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match counts; the first one in depth-first order is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
