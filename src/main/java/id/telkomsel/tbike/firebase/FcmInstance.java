/*
 * Listens for Firebase Instance ID token refreshes and passes each new token to a SessionHandler.
 * The handler is built in onCreate, so onCreate has to run before onTokenRefresh can use it.
 */
package id.telkomsel.tbike.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import id.telkomsel.tbike.app.SessionHandler;

public class FcmInstance extends FirebaseInstanceIdService {
    /**
     * Set in onCreate and read only by onTokenRefresh.
     */
    SessionHandler sessionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sessionHandler = new SessionHandler(getApplicationContext());
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        if(FirebaseInstanceId.getInstance()!=null){
            String refreshToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("FirebaseToken", "Refreshed token: " + refreshToken);
            sessionHandler.refreshToken(refreshToken);
        }
        else Log.e("FirebaseToken","NULL TOKEN");
    }
}
