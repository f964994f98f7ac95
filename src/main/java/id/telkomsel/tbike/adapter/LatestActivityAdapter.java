/*
 * A RecyclerView adapter that shows a user's bikes as a list of cards, with an optional weather
 * card at the top. The host passes in the bike list and, through the setters, the device location
 * and a list of vehicle numbers; these must be set before binding to take effect. getItemViewType
 * uses a saved setting to decide whether position 0 is the weather card, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Bike cards open trip history, and
 * the weather card fetches a one-day forecast over the network and opens a weather screen.
 */
package id.telkomsel.tbike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.TripHistoryActivity2;
import id.telkomsel.tbike.activity.WeatherActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.app.SettingsHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.object.MyTbikeObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  @SuppressLint("SimpleDateFormat")
  private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
  private List<MyTbikeObject> tbikeObjectList;
  private List<String> listEndSubscription;
  private Context context;
  private final static int LATEST_TYPE = 0, WIDGET_TYPE = 1;
  /**
   * This is static, so every adapter shares it. The ".##" pattern keeps at most two decimals and
   * no leading zero, so 0.456 formats as ".46", and 12.3 formats as "12.3".
   */
  private static DecimalFormat df = new DecimalFormat(".##");
  private SettingsHandler settings;
  private SessionHandler session;
  /**
   * This stays null until setMyLatLong is called. While it is null the weather card fetches
   * nothing and ignores taps.
   */
  private LatLng latLng;

  public LatestActivityAdapter(Context context, List<MyTbikeObject> tbikeObjectList) {
    this.context = context;
    this.tbikeObjectList = tbikeObjectList;

    settings = new SettingsHandler(context);
    session = new SessionHandler(context);
  }

  public void setMyLatLong(LatLng latLng) {
    this.latLng = latLng;
  }

  public void setListEndSubscription(List<String> listEndSubscription) {
    this.listEndSubscription = listEndSubscription;
  }

  /**
   * This returns true unless vehicle_number equals an entry of listEndSubscription. A null or
   * empty list therefore gives true for every vehicle, and so does a list without that number.
   */
  private boolean checkSubscription(String vehicle_number) {
    //goes to this page if the bike is still in subscription
    boolean isEndSubscription = true;

    if (listEndSubscription != null && listEndSubscription.size() > 0) {
      for (String value : listEndSubscription) {
        if (value.equals(vehicle_number)) {
          isEndSubscription = false;
          break;
        }
      }
    }
    return isEndSubscription;
  }

  @Override
  public int getItemCount() {
    // The count is the bike list size alone. When the weather card takes position 0, it adds no
    // extra item.
    return tbikeObjectList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The setting is read on every call, so changing it only takes effect after the list is
    // rebound.
    if (settings.getShowWeather()) {
      return position == 0 ? WIDGET_TYPE : LATEST_TYPE;
    } else {
      return LATEST_TYPE;
    }
  }

  @SuppressLint("SetTextI18n")
  private void getWeatherStatus(String lat, String lng, final WeatherViewHolder holder) {
    //skip the request when either coordinate is unset
    if (lat.equals("0.0") || lng.equals("0.0")) {
      return;
    }

    // The latitude and longitude strings are joined with a comma into the forecast query, and
    // days=1 limits the answer to one forecast day.
    String URL_APIXU_WEATHER = "https://api.apixu.com/v1/forecast.json?key=YOUR_APIXU_API_KEY&q=" + lat + "," + lng + "&days=1";
    Log.d("APIXU_WEATHER_URL", URL_APIXU_WEATHER);

    // The request runs asynchronously on the shared queue. The listener then writes into the
    // holder that was passed in here. Network errors go to the shared default error listener.
    StringRequest request = new StringRequest(Request.Method.GET, URL_APIXU_WEATHER, new Response.Listener<String>() {
      @SuppressLint("SetTextI18n")
      @Override
      public void onResponse(String response) {

        Log.d("weeeeeeeeeeeather", response);
        try {
          JSONObject jsonObject = new JSONObject(response);

          if (jsonObject.has("location") && jsonObject.has("forecast")) {
            JSONObject locationObj = jsonObject.getJSONObject("location");
            // Only the first forecastday entry is read. Its day object supplies the average
            // temperature in Celsius and the condition.
            JSONObject forecastObject = jsonObject.getJSONObject("forecast").getJSONArray("forecastday").getJSONObject(0);
            JSONObject dayObject = forecastObject.getJSONObject("day");
            JSONObject conditionObj = dayObject.getJSONObject("condition");

            String mLocation = locationObj.getString("name");
            String mRegion = locationObj.getString("region");
            String mAvgTemp = dayObject.getString("avgtemp_c");
            String mWeatherStatus = conditionObj.getString("text");
            // The icon value is prefixed with "http:" before it is loaded, so the load only works
            // if the value begins with "//".
            String mWeatherIcon = "http:" + conditionObj.getString("icon");

            holder.location.setText(mLocation + ", " + mRegion);
            holder.degree.setText(mAvgTemp);
            holder.weatherStatus.setText(mWeatherStatus);
            if (conditionObj.has("icon")) {
              Glide.with(context).load(mWeatherIcon).into(holder.icon);
            }
          } else {
            // When the response lacks location or forecast, a toast is shown and the card keeps
            // its earlier text.
            Toast.makeText(context, context.getString(R.string.failed_retrive_current_location), Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          // A missing nested key or malformed JSON ends up here. The card keeps whatever it showed
          // before.
          e.printStackTrace();
        }
      }
    }, DefaultResponseErrorListener.getInstance(context));
    TbikeRequestQueue.getInstance(context).addToRequestQueue(request);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (holder.getItemViewType()) {
      case LATEST_TYPE:
        final LatestViewHolder latestViewHolder = (LatestViewHolder) holder;
        final MyTbikeObject tBikeObject = tbikeObjectList.get(position);

        // A status of 1 maps to the active label, and any other value maps to the deactive label.
        String status = tBikeObject.status == 1 ? context.getString(R.string.active) : context.getString(R.string.deactive);

        latestViewHolder.vehicleName.setText(tBikeObject.vehicle_name);
        latestViewHolder.vehicleType.setText(tBikeObject.vehicle_brand);
        latestViewHolder.vehicleNumber.setText(tBikeObject.vehicle_number);

        // Fields holding the literal text "null" are treated as absent, so the card shows "0 KM".
        if (!"null".equals(tBikeObject.distance)) {
          // The ".##" format drops the leading zero, so it is put back when the raw value starts
          // with "0". For example, "0.456" becomes ".46", which is shown as "0.46 KM".
          if (tBikeObject.distance.substring(0, 1).equals("0")) {
            latestViewHolder.distance.setText("0" + df.format(Double.parseDouble(tBikeObject.distance)) + " KM");
          } else {
            latestViewHolder.distance.setText(df.format(Double.parseDouble(tBikeObject.distance)) + " KM");
          }
        } else {
          latestViewHolder.distance.setText("0 KM");
        }

        if (!tBikeObject.last_activity.equals("null")) {
          Calendar lastActivity = Calendar.getInstance();
          String last_activity = tBikeObject.start_date.equals("null") ? "0" : tBikeObject.start_date;
          lastActivity.setTimeInMillis(Long.parseLong(last_activity));
          // The date is shown as the day of the month, the full month name in the session's
          // locale, and the year.
          latestViewHolder.latestDate.setText(lastActivity.get(Calendar.DAY_OF_MONTH) + " " + lastActivity.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(session.getLocale())) + " " + lastActivity.get(Calendar.YEAR));
        }

        // Both timestamps are epoch milliseconds. Long.parseLong throws on any other non-"null"
        // text.
        if (!tBikeObject.start_date.equals("null") && !tBikeObject.end_date.equals("null")) {

          Calendar startTimeCalendar = Calendar.getInstance();
          startTimeCalendar.setTimeInMillis(Long.parseLong(tBikeObject.start_date));

          Calendar endTimeCalendar = Calendar.getInstance();
          endTimeCalendar.setTimeInMillis(Long.parseLong(tBikeObject.end_date));

          long diffTimes = Long.parseLong(tBikeObject.end_date) - Long.parseLong(tBikeObject.start_date);

          latestViewHolder.duration.setText(String.format(Locale.getDefault(), "%02d " + context.getString(R.string.hour_short) + " %02d " + context.getString(R.string.minute_short), TimeUnit.MILLISECONDS.toHours(diffTimes) % 60, TimeUnit.MILLISECONDS.toMinutes(diffTimes) % 60));
          // Start and end times are shown as HH:mm in the device time zone. Locale.US keeps the
          // digits Western.
          latestViewHolder.startTime.setText(String.format(Locale.US, "%02d:%02d", startTimeCalendar.get(Calendar.HOUR_OF_DAY), startTimeCalendar.get(Calendar.MINUTE)));
          latestViewHolder.endTime.setText(String.format(Locale.US, "%02d:%02d", endTimeCalendar.get(Calendar.HOUR_OF_DAY), endTimeCalendar.get(Calendar.MINUTE)));
        }

        // A click listener is attached only when checkSubscription returns true. Otherwise the one a
        // recycled row kept from an earlier binding is removed.
        if (checkSubscription(tBikeObject.getVehicle_number())) {
          latestViewHolder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // getLat and getLng are parsed with Double.valueOf, which throws
              // NumberFormatException when the click happens if they are not numeric.
              Intent intent = new Intent(context, TripHistoryActivity2.class)
                  .putExtra("bike_id", tBikeObject.bike_id)
                  .putExtra("bike_lat", Double.valueOf(tBikeObject.getLat()))
                  .putExtra("bike_lng", Double.valueOf(tBikeObject.getLng()))
                  .putExtra("bike_name", tBikeObject.vehicle_name)
                  .putExtra("bike_brand", tBikeObject.vehicle_brand)
                  .putExtra("bike_number", tBikeObject.vehicle_number)
                  .putExtra("bike_status", tBikeObject.status)
                  .putExtra("bike_on_off", tBikeObject.bike_on_off);
              context.startActivity(intent);
            }
          });
        } else {
          latestViewHolder.parent.setOnClickListener(null);
        }
        break;
      case WIDGET_TYPE:
        WeatherViewHolder weatherViewHolder = (WeatherViewHolder) holder;

        Calendar ca = Calendar.getInstance();
        // The current hour picks the greeting. Hours 0 to 10 get morning, 11 to 17 get afternoon,
        // and 18 to 23 get night. For example, 14 gives the afternoon greeting followed by the
        // session's full name.
        int timeInt = Integer.parseInt(hourFormat.format(ca.getTime()));
        String text = "";

        if (timeInt < 11) {
          text = context.getString(R.string.good_morning) + ", " + session.getFullName();
        } else if (timeInt < 18) {
          text = context.getString(R.string.good_afternoon) + ", " + session.getFullName();
        } else {
          text = context.getString(R.string.good_night) + ", " + session.getFullName();
        }

        weatherViewHolder.title.setText(text);

        if (latLng != null) {
          // A fresh forecast request is sent each time this card is bound, for example after it
          // scrolls back into view.
          getWeatherStatus(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), weatherViewHolder);
        }

        weatherViewHolder.parent.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // latLng is read when the row is clicked, not when it is bound; until a location is
            // set the tap does nothing.
            if (latLng == null) return;
            Intent intent = new Intent(context, WeatherActivity.class);
            intent.putExtra("currentLat", latLng.latitude);
            intent.putExtra("currentLng", latLng.longitude);
            context.startActivity(intent);
          }
        });
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    // Every view type other than LATEST_TYPE gets the weather layout.
    if (viewType == LATEST_TYPE) {
      View view = LayoutInflater.from(context).inflate(R.layout.adapter_pager_home, parent, false);
      viewHolder = new LatestViewHolder(view);
    } else {
      View view = LayoutInflater.from(context).inflate(R.layout.adapter_weather, parent, false);
      viewHolder = new WeatherViewHolder(view);
    }

    return viewHolder;
  }

  /**
   * This holder keeps the bike card's root layout, which receives clicks, and its eight text
   * views, so binding avoids repeated findViewById calls.
   */
  class LatestViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout parent;
    TextView vehicleName, vehicleType, vehicleNumber, latestDate, distance, duration, startTime, endTime;

    public LatestViewHolder(View itemView) {
      super(itemView);

      parent = itemView.findViewById(R.id.parent);
      vehicleName = itemView.findViewById(R.id.vehicle_name);
      vehicleType = itemView.findViewById(R.id.vehicle_type);
      vehicleNumber = itemView.findViewById(R.id.vehicle_number);
      latestDate = itemView.findViewById(R.id.latest_date);
      duration = itemView.findViewById(R.id.duration);
      distance = itemView.findViewById(R.id.distance);
      startTime = itemView.findViewById(R.id.start_time);
      endTime = itemView.findViewById(R.id.end_time);
    }
  }

  /**
   * This holder keeps the weather card's root layout, the greeting title, the temperature, the
   * location, the condition text and the icon image.
   */
  class WeatherViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout parent;
    TextView title, degree, location, weatherStatus;
    ImageView icon;

    public WeatherViewHolder(View itemView) {
      super(itemView);
      parent = itemView.findViewById(R.id.parent);
      title = itemView.findViewById(R.id.title);
      degree = itemView.findViewById(R.id.degree);
      location = itemView.findViewById(R.id.location);
      icon = itemView.findViewById(R.id.icon);
      weatherStatus = itemView.findViewById(R.id.weather_status);
    }
  }
}
