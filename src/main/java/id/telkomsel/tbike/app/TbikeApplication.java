/*
 * Application subclass that stores itself when constructed so get() can return it anywhere; get()
 * returns null before that.
 */
package id.telkomsel.tbike.app;

import android.support.multidex.MultiDexApplication;

public class TbikeApplication extends MultiDexApplication {

    public TbikeApplication(){
        sInstance = this;
    }

    private static TbikeApplication sInstance;

    public static TbikeApplication get(){
        return sInstance;
    }
}
