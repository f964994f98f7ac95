/* Stand-in for localization-activity 1.2.x (com.akexorcist.localizationactivity.ui.
 * LocalizationActivity, pre-AndroidX): an AppCompatActivity whose language is kept in the
 * "localization" SharedPreferences (key "language"). attachBaseContext applies the stored language
 * (else the default language set, else the device's) through a configuration context, to the
 * application's resources (so later screens of any base class follow) and by Locale.setDefault.
 * setLanguage stores the language and recreates the activity when it differs from the one
 * applied; onResume recreates it when the stored language changed meanwhile (another screen
 * switched it, or setDefaultLanguage changed the default while nothing was stored).
 * Languages are compared as the strings given ("in", "en"), never through Locale. */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {
    private static final String PREFS = "localization";
    private static final String KEY_LANGUAGE = "language";

    /** Shared by all screens, like the library's LanguageSetting default. */
    private static String defaultLanguage;

    private String appliedLanguage;
    private boolean recreating;

    @Override
    protected void attachBaseContext(Context newBase) {
        appliedLanguage = storedLanguage(newBase);
        Locale locale = new Locale(appliedLanguage);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The application's resources follow too, so that every screen made after this one,
        // whatever its base class, shows its texts in this language.
        Resources app = newBase.getApplicationContext().getResources();
        Configuration appConfiguration = new Configuration(app.getConfiguration());
        appConfiguration.setLocale(locale);
        app.updateConfiguration(appConfiguration, app.getDisplayMetrics());
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!storedLanguage(this).equals(appliedLanguage)) {
            recreateOnce();
        }
    }

    public void setDefaultLanguage(String language) {
        defaultLanguage = language;
    }

    public void setLanguage(String language) {
        prefs(this).edit().putString(KEY_LANGUAGE, language).commit();
        if (!language.equals(appliedLanguage)) {
            recreateOnce();
        }
    }

    /** A switch asked for during onCreate must not be asked for again by the onResume check. */
    private void recreateOnce() {
        if (!recreating) {
            recreating = true;
            recreate();
        }
    }

    private static String storedLanguage(Context context) {
        String fallback = defaultLanguage != null ? defaultLanguage : Locale.getDefault().getLanguage();
        return prefs(context).getString(KEY_LANGUAGE, fallback);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
