/* Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId): the token is a
 * random UUID made once per install and kept in the app's SharedPreferences. The Context comes
 * from FirebaseInstanceIdService when the framework creates it; until then the token lives in
 * memory and is written to the preferences once a Context is known. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private static Context appContext;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    static synchronized void attachContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (appContext == null) {
                if (token == null) {
                    token = UUID.randomUUID().toString();
                }
                return token;
            }
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_TOKEN, null);
            if (stored == null) {
                stored = token != null ? token : UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, stored).commit();
            }
            token = stored;
            return token;
        }
    }
}
