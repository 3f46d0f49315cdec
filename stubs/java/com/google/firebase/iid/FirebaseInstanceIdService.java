// Stand-in for Firebase's FirebaseInstanceIdService: each start is a token refresh,
// handled by onTokenRefresh() off the main thread.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Runs on every start, whatever the intent. Firebase calls onTokenRefresh() only when the
        // token changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onTokenRefresh();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
