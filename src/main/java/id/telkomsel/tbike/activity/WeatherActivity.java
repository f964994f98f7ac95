/*
 * Loads a six-day forecast for the coordinates passed in the launching Intent and shows it.
 * onCreate reads currentLat and currentLng, binds views, hands weatherList to a WeatherAdapter on
 * the RecyclerView, sets up the toolbar and then calls getWeatherStatus. That method queues a GET
 * request whose listener refills the same weatherList, puts the first day's icon, description,
 * place and temperature into the header views, and reveals the content once the whole response has
 * parsed. HTTP errors go to DefaultResponseErrorListener together with the progress bar.
 */
package id.telkomsel.tbike.activity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.WeatherAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.model.WeatherUI;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {
SessionHandler session;
@BindView(R.id.rv_weather)
RecyclerView rvWeather;

@BindView(R.id.iv_weather)
ImageView ivWeather;
    @BindView(R.id.tv_weather_desc)
    TextView tvDesc;

@BindView(R.id.tv_weather_street)
TextView tvStreet;

@BindView(R.id.tv_weather_temp)
TextView tvTemper;

@BindView(R.id.toolbar)
Toolbar toolbar;

@BindView(R.id.container_weather)
RelativeLayout containerWeather; // visibilitas on - off

    @BindView(R.id.pbLoading) ProgressBar pbLoading;

    /**
     * The same list instance is given to the adapter, so clearing and refilling it here changes
     * what the adapter shows.
     */
    List<WeatherUI> weatherList;
    WeatherAdapter weatherAdapter;
    /**
     * Both are 0 when the Intent lacks the extras.
     */
    double currentLat, currentLng;
    /**
     * If either coordinate is exactly 0.0, no request is made and the screen stays in its loading
     * state.
     */
    private void getWeatherStatus(double currentLat, double currentLng) {
    String url;
    if (currentLat != 0 && currentLng != 0){
        url = "https://api.apixu.com/v1/forecast.json?key=YOUR_APIXU_KEY&q=" + currentLat + "," + currentLng
                + "&days=6";
    }else {
        return;
    }
        // The response listener runs on the main thread, so it can update views directly.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        // Cleared first so a repeated response does not add the days twice.
                        weatherList.clear();
                        Log.d("weeeeeeeeeeeather 2", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonLocation = jsonObject.getJSONObject("location");
                            JSONArray jsonArray = jsonObject.getJSONObject("forecast").getJSONArray("forecastday");

                                    // Each forecast day gives average Celsius and Fahrenheit,
                                    // condition text and icon; date_epoch is in seconds and is
                                    // multiplied by 1000 for Date, so 1000000 becomes 1000000000
                                    // ms.
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonGroup = jsonArray.getJSONObject(i);
                                        JSONObject jsonForecast = jsonGroup.getJSONObject("day");
                                        JSONObject jsonCondition = jsonForecast.getJSONObject("condition");

                                        WeatherUI weather = new WeatherUI();
                                        weather.setCelcius(jsonForecast.getDouble("avgtemp_c"));
                                        weather.setFahrenheit(jsonForecast.getDouble("avgtemp_f"));
                                        weather.setTextDescription(jsonCondition.getString("text"));
                                        weather.setIcon(jsonCondition.getString("icon"));
                                        weather.setDateEpoch(jsonGroup.getLong("date_epoch")*1000);
                                        Date newDate = new Date (weather.getDateEpoch());
                                        // "EEEE" gives the full weekday name in the default
                                        // locale.
                                        SimpleDateFormat destFormat = new SimpleDateFormat("EEEE");

                                        // Day 0 also fills the header views and is named today,
                                        // day 1 is named tomorrow, and later days take their
                                        // weekday name.
                                        if (i == 0) {
                                            // The icon value has no scheme, so "http:" is put in
                                            // front; the disk cache is off for this image.
                                            Glide.with(WeatherActivity.this).load("http:" + weather.getIcon()).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(ivWeather);
                                            tvDesc.setText(weather.getTextDescription());
                                            // Name, region and country are joined by bare commas
                                            // with no spaces.
                                            tvStreet.setText(jsonLocation.getString("name") + "," + jsonLocation.getString("region") + "," + jsonLocation.getString("country"));
                                            // The double is printed as is with ℃ appended, for
                                            // example 28.5℃.
                                            tvTemper.setText(weather.getCelcius() + "℃");
                                            weather.setDay(getString(R.string.today));

                                        } else if (i == 1) {
                                            weather.setDay(getString(R.string.tomorrow));
                                        } else {
                                            weather.setDay(destFormat.format(newDate));
                                        }
                                        weatherList.add(weather);
                                    }

                                    // Only a fully parsed response shows the content.
                                    weatherAdapter.setListWeather(weatherList);
                                    weatherAdapter.notifyDataSetChanged();
                                    pbLoading.setVisibility(View.GONE);
                                    containerWeather.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            // On a parse failure the error is logged, the loader hidden and the
                            // adapter told of the days parsed so far; the content stays hidden.
                            Log.e("JSON", e.getMessage());
                            weatherAdapter.notifyDataSetChanged();
                            pbLoading.setVisibility(View.GONE);
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(this, pbLoading)
        );

        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Must run after ButterKnife.bind because toolbar is a bound field; it turns on the up button
     * and tints the back arrow white.
     */
    void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHandler(getApplicationContext());
        // Read before the layout is set; both fall back to 0.
        currentLat = getIntent().getDoubleExtra("currentLat", 0);
        currentLng = getIntent().getDoubleExtra("currentLng", 0);
        setContentView(R.layout.activity_weather);
        // Bound fields are null until this call, so every use of rvWeather, toolbar and the other
        // views comes after it.
        ButterKnife.bind(this);
        setTitle(R.string.title_activity_weather);
        // The list exists before the adapter so both the adapter and the response listener share
        // it.
        weatherList = new ArrayList<>();
        weatherAdapter = new WeatherAdapter(this, weatherList);
        rvWeather.setLayoutManager(new LinearLayoutManager(this));
        rvWeather.setAdapter(weatherAdapter);
        setupToolbar();


        // Called last so the adapter is attached before any response fills weatherList.
        getWeatherStatus(currentLat, currentLng);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
