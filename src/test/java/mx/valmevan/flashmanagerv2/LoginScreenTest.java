/*
 * Tests LoginScreen against the test backend: it prefills the last credentials, and a sign-in
 * passes the backend's BL data to MainActivity. The successful case holds the AsyncTask worker so
 * that the loading dialog can be seen. It then waits for the started activity and checks its
 * extras and the saved preferences. Refused logins must show the "LoginError" dialog and start
 * nothing.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class LoginScreenTest extends BackendTestBase {

    @Test
    public void showsTheCredentialsOfTheLastLogin() {
        // The preferences are written before the activity is built, so its onCreate finds them.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE).edit()
                .putString("tid", "5200001").putString("pwd", "flash123").commit();

        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();

        assertEquals("5200001", ((EditText) screen.findViewById(R.id.txtUser)).getText().toString());
        assertEquals("flash123", ((EditText) screen.findViewById(R.id.txtPwd)).getText().toString());
    }

    @Test
    public void signsInAndOpensTheMainScreenWithTheBlsData() throws Exception {
        CountDownLatch release = holdTasks();
        final LoginScreen screen = login("5200001", "flash123");
        waitFor(screen, "Cargando"); // the lookup's loading dialog shows while the request waits its turn
        release.countDown();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extras are compared as strings against the intent that signedIn() uses in the other
        // tests, so both must carry the same keys and values.
        assertEquals(signedInIntent().getExtras().toString(), main.getExtras().toString());
        SharedPreferences saved = screen.getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE);
        assertEquals("5200001", saved.getString("tid", ""));
        // The team id is kept for the next launch, but a successful sign-in must not leave a
        // password stored.
        assertFalse("the password is not kept", saved.contains("pwd"));
    }

    @Test
    public void aWrongPasswordOrATeamIdUnknownToTheBackendShowsTheLoginError() throws Exception {
        // A wrong password for a known team id and a team id the backend does not know must both
        // be refused.
        for (String[] refused : new String[][] {{"5200001", "wrong"}, {"9900001", "test789"}}) {
            LoginScreen screen = login(refused[0], refused[1]);
            waitFor(screen, "LoginError");
            // A refused login must not start MainActivity.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /**
     * Builds a fresh screen, types the credentials and taps the button without waiting. Callers
     * wait for the result themselves.
     */
    private static LoginScreen login(String tid, String pwd) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtUser)).setText(tid);
        ((EditText) screen.findViewById(R.id.txtPwd)).setText(pwd);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }
}
