/*
 * Stores two display switches, weather and greetings, in their own private TBikeSettings
 * preference file, apart from the session file, so clearing the session on logout leaves them
 * alone. Each setter commits at once, and each getter defaults to true, so both features show
 * until they are turned off.
 */
package id.telkomsel.tbike.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHandler {

    public static final String IS_SHOW_WEATHER = "IsShowWeather";
    public static final String IS_SHOW_GREETINGS = "isShowGreetings";
    private static final String PREF_NAME = "TBikeSettings";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

    int mode = Context.MODE_PRIVATE;

    public SettingsHandler(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = preferences.edit();
    }

    public void setIsShowWeather(boolean status) {
        editor.putBoolean(IS_SHOW_WEATHER, status);
        editor.commit();
    }

    public boolean getShowWeather() {
        return preferences.getBoolean(IS_SHOW_WEATHER, true);
    }

    public void setGreetings(boolean status) {
        editor.putBoolean(IS_SHOW_GREETINGS, status);
        editor.commit();
    }

    public boolean isShowGreetings() {
        return preferences.getBoolean(IS_SHOW_GREETINGS, true);
    }
}
