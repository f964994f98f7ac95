/* Stand-in for the Facebook SDK 4.x (com.facebook.FacebookSdk): keeps the application Context.
 * The sign-in and Graph stand-ins (LoginManager, GraphRequest) need no further setup. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
            Log.d("FacebookSdk", "initialized for " + applicationContext.getPackageName());
        }
    }
}
