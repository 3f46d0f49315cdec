package mx.valmevan.flashmanagerv2;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FlashManagerFirebaseIDService extends FirebaseInstanceIdService {
	
	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(FlashManagerFirebaseIDService.class.getCanonicalName(), "Refreshed token: " + refreshedToken);
		sendRegistrationToServer(refreshedToken);

	}

	private void sendRegistrationToServer(String refreshedToken) {
	}

}
