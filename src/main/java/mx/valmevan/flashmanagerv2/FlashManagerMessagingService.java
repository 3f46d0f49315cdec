/*
 * Handles each incoming Firebase message in two steps. First it stores the notification title and
 * body in the inbox table, opening and closing the database around that single insert. Then it
 * posts a system notification whose tap opens AlertsActivity with the same title and body.
 */
package mx.valmevan.flashmanagerv2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FlashManagerMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		DataAdapter da = new DataAdapter(getApplicationContext());
		da.open();
		// The finally block closes the database even when the insert throws. A message without a
		// notification payload fails at getNotification() before anything is stored.
		try {
			da.createMessage(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
		} finally {
			da.close();
		}
		
		
		
		Intent intent = new Intent(this, AlertsActivity.class);
		// CLEAR_TOP reuses an AlertsActivity already on the back stack and clears the activities
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("titulo", remoteMessage.getNotification().getTitle());
		intent.putExtra("body", remoteMessage.getNotification().getBody());
		
		// Request code 0 with UPDATE_CURRENT makes each new message replace the extras of the
		// previous pending intent. ONE_SHOT lets the intent be used once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		
		Notification notification = new NotificationCompat.Builder(this).setContentTitle(remoteMessage.getNotification().getTitle())
			.setContentText(remoteMessage.getNotification().getBody()).setSmallIcon(R.drawable.icnotificon)
			.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icnotificon))
			.setSound(defaultSoundUri)
			.setAutoCancel(true)
			.setContentIntent(pendingIntent).build();
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		// The fixed id 123 makes each notification replace the one before, so only the latest
		// message stays visible.
		notificationManager.notify(123, notification);
	}
}
