/* Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceIdService): a plain
 * Service that hands its Context to FirebaseInstanceId and calls onTokenRefresh() when started
 * with the com.google.firebase.INSTANCE_ID_EVENT action. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attachContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the instance id token may have changed; subclasses read the new token here. */
    public void onTokenRefresh() {
        Log.d("FirebaseInstanceId", "token refresh");
    }
}
