/* Stand-in for the Facebook SDK 4.x (com.facebook.CallbackManager). The sign-in stand-in
 * (LoginManager) answers the registered callback directly and starts no activity, so no activity
 * result ever belongs to it: onActivityResult reports every result as not handled. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
