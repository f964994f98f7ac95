/*
 * Runs the settings screen, which has a language choice, a weather-display switch, and links to
 * password change and the about screen. Tapping a language highlights that choice and swaps the
 * language row for a progress bar. It then POSTs the matching lang_id to the server through the
 * shared Volley queue. When the reply's status is true, the locale is stored in the session and
 * applied with setLanguage. A false status shows the server message, and a network error shows the
 * error text; both cases restore the row. At the end of onCreate the stored locale is replayed
 * through the same listener, so opening the screen also sends a language request.
 */
package id.telkomsel.tbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.app.SettingsHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends LocalizationActivity implements CompoundButton.OnCheckedChangeListener{

    private LinearLayout languageID, languageEN, containerLanguage;
    private ImageView iconBack;
    private TextView labelSettings, labelID, labelEN, menuAbout;
    private Button btnChangePass;
    private View borderID, borderEN;
    private Switch weatherSwitch;
    private ProgressBar progressbar;

    private SessionHandler session;
    private SettingsHandler settings;
    private String selectedLanguage = "";

    /**
     * Maps the tapped option to a language: 1 selects "in", and any other value selects "en" and
     * sends lang_id 2. For example, languageChangeListener(2) colours the EN label and border with
     * the accent colour, greys the ID pair and calls requestChangeLanguage(2, "en").
     */
    private void languageChangeListener(int langId){
        // The language row stays hidden while the request is in flight, so another choice can't be
        // tapped until one of the callbacks makes it visible again.
        containerLanguage.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        if (langId == 1) {
            selectedLanguage = "in";
            labelID.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            borderID.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

            labelEN.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_2));
            borderEN.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_grey_2));

            requestChangeLanguage(1, "in");
        } else {
            selectedLanguage = "en";
            labelEN.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            borderEN.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

            labelID.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_2));
            borderID.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_grey_2));
            requestChangeLanguage(2, "en");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the weather switch is handled. Its new state is saved through SettingsHandler at
        // once, with no server call.
        switch (compoundButton.getId()) {
            case R.id.weather_switch:
                settings.setIsShowWeather(b);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both handlers are built from this activity before super.onCreate, so they exist for
        // everything later in onCreate.
        session = new SessionHandler(this);
        settings = new SettingsHandler(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.title_activity_settings);

        setSupportActionBar(toolbar);

        labelSettings = findViewById(R.id.settings_label);
        iconBack = findViewById(R.id.icon_back) ;

        btnChangePass = findViewById(R.id.button_change_pass) ;

        menuAbout     = findViewById(R.id.menu_about);

        languageID = findViewById(R.id.language_id);
        languageEN = findViewById(R.id.language_en);
        labelID = findViewById(R.id.label_id);
        labelEN = findViewById(R.id.label_en);
        borderID = findViewById(R.id.border_id);
        borderEN = findViewById(R.id.border_en);

        weatherSwitch = findViewById(R.id.weather_switch);
        containerLanguage = findViewById(R.id.container_language);
        progressbar = findViewById(R.id.progressbar);

        languageID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageChangeListener(1);
            }
        });

        languageEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageChangeListener(2);
            }
        });

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon opens HomeActivity explicitly and then finishes this screen,
                // instead of only finishing it.
                Intent i = new Intent(SettingsActivity.this, HomeActivity.class);
                startActivity(i);
                finish();
            }
        });

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivity(i);
            }
        });

        menuAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(i);
            }
        });

        // The stored value is applied before the listener is attached, so restoring the switch
        // does not trigger onCheckedChanged and save it again.
        weatherSwitch.setChecked(settings.getShowWeather());
        weatherSwitch.setOnCheckedChangeListener(this);

        // Any stored locale other than "en" is treated as Indonesian. Either branch sends a
        // request to the server each time this screen is created.
        if(session.getLocale().equals("en")){
            languageChangeListener(2);
        } else {
            languageChangeListener(1);
        }
    }

    /**
     * Sends the chosen language id to the server. On success, lang is the code that gets stored
     * and applied, so it must match langId (1 with "in", 2 with "en").
     */
    public void requestChangeLanguage(int langId, final String lang){

        JSONObject params = new JSONObject();
        // If building the body fails, the error is only logged and the request is still sent.
        try {
            params.put("lang_id", langId);
        } catch (JSONException e) {
            Log.d("SETTINGS_LANGUAGE_ERROR", e.getMessage(), e);
        }
        String url = "https://service.example:443/tbike/mobile_misc/setting/language";

        // Volley delivers both callbacks on the main thread, which is why they can change view
        // visibility directly.
        StringRequestAsJson jsonObjRequest = new StringRequestAsJson(getApplicationContext(), params, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SETTINGS_LANGUAGE", response);
                        // The row is restored before the body is parsed, so it reappears even when
                        // parsing fails below.
                        progressbar.setVisibility(View.GONE);
                        containerLanguage.setVisibility(View.VISIBLE);

                        try {
                            JSONObject result = new JSONObject(response);
                            // A body without a boolean status field throws JSONException. That is
                            // only logged, so no dialog appears and the locale stays unchanged.
                            if (result.getBoolean("status")) {
                                session.setLocale(lang);
                                // The locale goes into the session before setLanguage applies it,
                                // so the next onCreate here replays the new choice.
                                setLanguage(lang);
                            }else
                                new DialogBuilder(SettingsActivity.this, result.getString("message")).show_and_dismiss();

                        }catch (JSONException e) {
                            Log.d("SETTINGS_LANGUAGE_X", e.getMessage(), e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("err-SETTINGS_LANGUAGE", error.getMessage(), error);
                        progressbar.setVisibility(View.GONE);
                        containerLanguage.setVisibility(View.VISIBLE);
                        new DialogBuilder(SettingsActivity.this, error.getMessage()).show_and_dismiss();
                    }
                });
        // The request goes on a queue obtained with the application context, not the activity.
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(jsonObjRequest);
    }

}
