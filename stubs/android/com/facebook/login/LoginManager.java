/* Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginManager): signs in ONE test account
 * whose access token is the Java system property `facebook.token`. With the property set, the
 * callback gets onSuccess(LoginResult) with that token; unset or empty, it gets
 * onError(FacebookException). The answer is posted on the main looper. logOut() forgets the
 * signed-in token. */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;

public class LoginManager {
    private static LoginManager instance;

    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Signs the test account in; called by LoginButton on a click. */
    public void logIn(List<String> readPermissions, final FacebookCallback<LoginResult> callback) {
        String token = System.getProperty("facebook.token");
        Log.d("LoginManager", "log in, read permissions " + readPermissions);
        Handler main = new Handler(Looper.getMainLooper());
        if (token == null || token.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException(
                            "no test account: the facebook.token system property is not set"));
                }
            });
            return;
        }
        final AccessToken accessToken = new AccessToken(token);
        synchronized (this) {
            currentAccessToken = accessToken;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public synchronized void logOut() {
        if (currentAccessToken != null) {
            Log.d("LoginManager", "logged out");
        }
        currentAccessToken = null;
    }
}
