// The app's start here: Robolectric is its host (no Android device exists here). It starts the
// stand-in server (stubs/server), points HTTP and HTTPS at it (trusting its certificate), launches the manifest's launcher activity as
// a device would and prints what the screen shows. Run it with the README's start command.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The path is relative to the working directory, so run this from the project root.
        Backend backend = new Backend(Paths.get("stubs/server/data.txt"));
        // Port 0 takes any free port.
        int port = backend.start(0);
        // Done before the activity starts, so its first requests already go to this server.
        backend.proxyThisJvm();

        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher, started the way a home screen would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume before the screen is read.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + launcher.getSimpleName() + " (stand-in server on 127.0.0.1:" + port + ")");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Prints only TextViews, buttons and fields included, with any hint. A view that is not
     * VISIBLE hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint: " + text.getHint() + ")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
