/*
 * Covers push messages, the inbox and token registration. Each message delivered to
 * FlashManagerMessagingService is stored through DataAdapter and raises notification 123, whose
 * intent opens AlertsActivity with that message. The inbox screen lists the stored rows, opens one
 * on click and deletes one on long click. A token refresh sends the device token to the backend
 * under the last saved team id, or under an empty id if none is saved. storedMessages() reads the
 * table directly so that tests can check what was persisted.
 */
package mx.valmevan.flashmanagerv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class NotificationsTest extends BackendTestBase {

    @Test
    public void twoPushesAreStoredInTheInboxAndTheNotificationOpensTheLastAlert() {
        Context app = RuntimeEnvironment.getApplication();
        for (String[] message : new String[][] {{"Recarga doble", "Solo hoy"},
                {"Doble saldo", "Hoy tus recargas valen doble"}}) {
            Intent push = new Intent(app, FlashManagerMessagingService.class)
                    .putExtra("title", message[0]).putExtra("body", message[1]);
            // Each push is passed as the intent of a started service, with its title and body as
            // extras.
            Robolectric.buildService(FlashManagerMessagingService.class, push).create().startCommand(0, 1);
        }

        // Both messages are kept, in arrival order, as title then body.
        assertEquals(Arrays.asList("Recarga doble", "Solo hoy", "Doble saldo", "Hoy tus recargas valen doble"),
                storedMessages());
        // Both pushes use id 123, so the second notification replaces the first and opens the last
        // message.
        Notification notification = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlertsActivity.class.getName(), open.getComponent().getClassName());
        AlertsActivity alert = Robolectric.buildActivity(AlertsActivity.class, open).setup().get();
        // The alert screen shows exactly the title and body, in that order.
        assertEquals(Arrays.asList("Doble saldo", "Hoy tus recargas valen doble"),
                texts(alert.findViewById(android.R.id.content)));
    }

    @Test
    public void theInboxListsOpensAndDeletesTheStoredMessages() throws Exception {
        // Rows are written straight to the database before the activity exists, so the inbox shows
        // them on its first load.
        DataAdapter da = new DataAdapter(RuntimeEnvironment.getApplication()).open();
        da.createMessage("Aviso 1", "Primer aviso");
        da.createMessage("Aviso 2", "Segundo aviso");
        da.close();
        MainActivity activity = signedIn();
        open(activity, "Notificaciones");
        ListView list = (ListView) activity.findViewById(R.id.listInbox);
        // populateItems makes the list build its item views so that their texts can be read.
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Aviso 1", "Aviso 2"), texts(list));

        // Position 1 is the second stored message, and its title and body travel as "titulo" and
        // "body" extras.
        shadowOf(list).performItemClick(1);
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertsActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Aviso 2", alert.getStringExtra("titulo"));
        assertEquals("Segundo aviso", alert.getStringExtra("body"));

        // A long click on the first item deletes it at once, both from the list and from the
        // table.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("Aviso 2"), texts(list));
        assertEquals(Arrays.asList("Aviso 2", "Segundo aviso"), storedMessages());
    }

    @Test
    public void aRefreshedTokenIsRegisteredWithTheLastTeamIdOrNoneBeforeTheFirstSignIn() throws Exception {
        // Before any sign-in, no team id is saved, so the token is registered under the empty key.
        refreshTokenAndWaitUntilRegisteredFor("");

        RuntimeEnvironment.getApplication()
                .getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE).edit()
                .putString("tid", "5200001").commit();
        // Once a team id is saved, the next refresh registers the token under it.
        refreshTokenAndWaitUntilRegisteredFor("5200001");
    }

    /** A token refresh, as the push service starts it; waits until the server holds the token for tid. */
    private void refreshTokenAndWaitUntilRegisteredFor(final String tid) throws Exception {
        Robolectric.buildService(FlashManagerFirebaseIDService.class).create().startCommand(0, 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Registration runs on a background thread, so this is polled until the backend's
                // token for tid equals the device token.
                return FirebaseInstanceId.getInstance().getToken().equals(backend.tokens().get(tid));
            }
        });
    }

    /** Title and body of each message in the inbox table, in order. */
    private static List<String> storedMessages() {
        // Opens its own adapter and closes the cursor and the adapter before returning, leaving
        // nothing open between checks.
        DataAdapter da = new DataAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor messages = da.fetchMessages();
        List<String> stored = new ArrayList<>();
        while (messages.moveToNext()) {
            stored.add(messages.getString(messages.getColumnIndexOrThrow(DataAdapter.MSG_TITLE)));
            stored.add(messages.getString(messages.getColumnIndexOrThrow(DataAdapter.MSG_BODY)));
        }
        messages.close();
        da.close();
        return stored;
    }
}
