/* Stand-in for the Facebook SDK 4.x app events (com.facebook.appevents.AppEventsLogger): an app
 * activation initializes the SDK stand-in and is written to the log; nothing is sent anywhere. */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
