/*
 * Whenever Firebase issues a new instance token, sends it as a GET to the backend's token register
 * endpoint, together with the team id saved at the last login. The response code is logged and any
 * failure is only logged.
 */
package mx.valmevan.flashmanagerv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FlashManagerFirebaseIDService extends FirebaseInstanceIdService {
	
	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(FlashManagerFirebaseIDService.class.getCanonicalName(), "Refreshed token: " + refreshedToken);
		sendRegistrationToServer(refreshedToken);

	}

	private void sendRegistrationToServer(String refreshedToken) {
		// El token se registra con el Team ID del ultimo login
		SharedPreferences loginPref = getApplicationContext().getSharedPreferences("mx.valmevan.flashmanager", Context.MODE_PRIVATE);
		try {
			// A missing tid is sent as an empty string; registration is not skipped.
			URL url = new URL("https://backend.example/FlashManagerBE/RegisterToken?tid=" + URLEncoder.encode(loginPref.getString("tid", ""), "UTF-8")
					+ "&token=" + URLEncoder.encode(refreshedToken, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(120000);
			// getResponseCode sends the request and waits for the reply, so no explicit connect is
			// needed. The reply body is never read.
			Log.d(FlashManagerFirebaseIDService.class.getCanonicalName(), "RegisterToken: " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			// Nothing is retried here, so a failed registration stays failed until the token
			// changes again.
			Log.e(FlashManagerFirebaseIDService.class.getCanonicalName(), "Error: " + e.getLocalizedMessage());
		}
	}

}
