/*
 * Binds a list of geo alert records to cards that show the vehicle's name, brand and number, the
 * trip's day, start and end times and duration, a reverse-geocoded place for the trip's first
 * point, and the alert time. Each card's item view is a GeoAlertMapAdapter wrapper made in
 * onCreateViewHolder, where its mapViewOnCreate is called with null. onBindViewHolder resumes that
 * wrapper and asks its MapView for a map. The map is cleared, made non-interactive and drawn
 * either as the geofence polygon plus the trip route, or as the route alone. Tapping a card opens
 * GeoAlertDetailActivity with the alert's id.
 */
package id.telkomsel.tbike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.GeoAlertDetailActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.object.GeoAlertDetailListObject;
import id.telkomsel.tbike.toolbox.CommonHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GeoAlertAdapter extends RecyclerView.Adapter<GeoAlertAdapter.ViewHolder> {

    private Context context;
    private List<GeoAlertDetailListObject> listAlert;
    /**
     * Holds only the most recently created map wrapper. onCreateViewHolder and the ViewHolder
     * constructor both overwrite it, so it does not identify the wrapper of any particular row.
     */
    private GeoAlertMapAdapter geoAlertMapAdapter;
    /**
     * Supplies the locale string used by both date formats in onBindViewHolder.
     */
    private SessionHandler session;
    /**
     * One reverse geocoder shared by all rows; it is called synchronously while a row is bound.
     */
    private Geocoder geocoder;

    public GeoAlertAdapter(Context context, List<GeoAlertDetailListObject> listAlert) {
        this.context = context;
        this.listAlert = listAlert;
        this.session = new SessionHandler(context);
        this.geocoder = new Geocoder(context);
    }

    /**
     * Caches the views found inside a GeoAlertMapAdapter item view; its constructor also writes
     * that wrapper into the adapter's geoAlertMapAdapter field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        MapView mapView;
        TextView placeName, detailDate;
        TextView vehicleName, vehicleBrand, vehicleNumber;
        TextView latestDate, duration, distance, startTime, endTime;

        public ViewHolder(GeoAlertMapAdapter itemView) {
            super(itemView);
            geoAlertMapAdapter = itemView;
            parentLayout = itemView.findViewById(R.id.parent);

            vehicleName = itemView.findViewById(R.id.vehicle_name);
            vehicleBrand = itemView.findViewById(R.id.vehicle_brand);
            vehicleNumber = itemView.findViewById(R.id.vehicle_number);

            latestDate = itemView.findViewById(R.id.latest_date);
            duration = itemView.findViewById(R.id.duration);
            distance = itemView.findViewById(R.id.distance);
            startTime = itemView.findViewById(R.id.start_time);
            endTime = itemView.findViewById(R.id.end_time);

            mapView = itemView.findViewById(R.id.map);

            placeName = itemView.findViewById(R.id.place_name);
            detailDate = itemView.findViewById(R.id.detail_date);
        }

        /**
         * Resumes this holder's own map wrapper, its item view.
         */
        public void mapViewListItemViewOnResume() {
            ((GeoAlertMapAdapter) itemView).mapViewOnResume();
        }
    }

    /**
     * Draws a geofence polygon filled with opacity_red and stroked with colorAccent at width 2.
     * When trip has points, it also draws the trip as a red polyline of width 2, with a motor icon
     * at the first point and a finish icon at the last. The camera bounds cover every trip point
     * and every polygon vertex. trip must be an ArrayList, because of the cast passed to
     * DirectionConverter, or a ClassCastException is thrown.
     */
    private void setMapPolygon(GoogleMap googleMaps, final List<LatLng> lat_lng, List<LatLng> trip){
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int lenghts = lat_lng.size();

        // An empty vertex list draws nothing, not even the trip; onBindViewHolder only calls this
        // method when the alert has geofences and uses setTripRute otherwise.
        if(lenghts != 0){
            if(trip.size() > 0) {
                double lat = trip.get(0).latitude;
                double lng = trip.get(0).longitude;
                double last_lat = trip.get(trip.size()-1).latitude;
                double last_lng = trip.get(trip.size()-1).longitude;

                // A one-point trip puts the start and finish markers at the same position.
                googleMaps.addMarker(new MarkerOptions()
                        .position(new LatLng(lat,lng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_active)));

                googleMaps.addMarker(new MarkerOptions()
                        .position(new LatLng(last_lat,last_lng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_ws)));

                for (LatLng latLngs : trip) {
                    builder.include(latLngs);
                }

                googleMaps.addPolyline(DirectionConverter.createPolyline(this.context, (ArrayList<LatLng>)trip, 2, Color.RED));
            }

            PolygonOptions rectOptions = new PolygonOptions();
            rectOptions.fillColor(ContextCompat.getColor(context,R.color.opacity_red));
            rectOptions.strokeColor(ContextCompat.getColor(context,R.color.colorAccent));
            rectOptions.strokeWidth(2);
            LatLng lat;
            for (int i = 0; i < lenghts; i++) {
                lat = new LatLng(lat_lng.get(i).latitude, lat_lng.get(i).longitude);
                builder.include(lat);
                rectOptions.add(lat);
            }

            // At least one vertex has been included by now, so build() never runs on an empty
            // builder.
            final LatLngBounds bounds = builder.build();
            // A bounds camera update with padding needs the map's size, so fitting waits for the
            // map-loaded callback. The padding is CommonHandler.dpToPx(context, 40), and the same
            // update is applied by a move and then an animation.
            googleMaps.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate track = CameraUpdateFactory.newLatLngBounds(bounds,
                            CommonHandler.dpToPx(context, 40));
                    googleMaps.moveCamera(track);
                    googleMaps.animateCamera(track);
                }
            });
            googleMaps.addPolygon(rectOptions);
        }
    }

    /**
     * Set in every onMapReady callback, so it holds whichever row's map became ready last.
     */
    GoogleMap googleMap;

    /**
     * Draws a route alone: a red polyline of width 2 through every point, a motor icon at the
     * first point and a finish icon at the last. It then fits the camera to all points once the
     * map has loaded. An empty list draws nothing and leaves the camera as it is. The list must be
     * an ArrayList because of the cast.
     */
    private void setTripRute(GoogleMap googleMaps, List<LatLng> lat_lng){
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if(lat_lng.size() != 0) {
            double lat = lat_lng.get(0).latitude;
            double lng = lat_lng.get(0).longitude;
            double last_lat = lat_lng.get(lat_lng.size()-1).latitude;
            double last_lng = lat_lng.get(lat_lng.size()-1).longitude;

            googleMaps.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_active)));

            googleMaps.addMarker(new MarkerOptions()
                    .position(new LatLng(last_lat, last_lng))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_ws)));

            for (LatLng latLngs : lat_lng) {
                builder.include(latLngs);
            }

            googleMaps.addPolyline(DirectionConverter.createPolyline(this.context, (ArrayList<LatLng>) lat_lng, 2, Color.RED));

            final LatLngBounds bounds = builder.build();
            googleMaps.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate track = CameraUpdateFactory.newLatLngBounds(bounds,
                            CommonHandler.dpToPx(context, 40));
                    googleMaps.moveCamera(track);
                    googleMaps.animateCamera(track);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listAlert.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GeoAlertDetailListObject alert = listAlert.get(position);

        holder.vehicleName.setText(alert.bike_name);
        holder.vehicleBrand.setText(alert.bike_brand);
        holder.vehicleNumber.setText(alert.bike_number);

        PolygonOptions rectOptions = new PolygonOptions();
        rectOptions.fillColor(ContextCompat.getColor(context,R.color.opacity_red));
        rectOptions.strokeColor(ContextCompat.getColor(context,R.color.colorAccent));
        rectOptions.strokeWidth(2);
        LatLng lat;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        holder.placeName.setText("");
        if(alert.tripList.size() > 0) {
            double lats = alert.tripList.get(0).latitude;
            double lngs = alert.tripList.get(0).longitude;
            double last_lat = alert.tripList.get(alert.tripList.size()-1).latitude;
            double last_lng = alert.tripList.get(alert.tripList.size()-1).longitude;
            builder.include(new LatLng(lats, lngs));
            builder.include(new LatLng(last_lat, last_lng));

            // Reverse-geocodes only the trip's first point, asking for one result, on the calling
            // thread. On an IOException, an empty result or an empty trip, placeName stays
            // empty, not the text of an alert the holder showed before.
            try {
                List<Address> addresses = geocoder.getFromLocation(lats, lngs, 1);
                if(addresses != null && addresses.size() > 0) {
                    // Only the first address line of the first result is shown.
                    String address = addresses.get(0).getAddressLine(0);
                    holder.placeName.setText(address);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (LatLng latLngs : alert.geofences) {
            lat = latLngs;
            rectOptions.add(lat);
            builder.include(lat);
        }

        // Each timestamp is epoch milliseconds turned into a Calendar in the device's default time
        // zone, so the hour and minute fields below are in that zone.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(alert.start_trip_date);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(alert.end_trip_date);

        Calendar tripCal = Calendar.getInstance();
        tripCal.setTimeInMillis(alert.trip_date);

        Calendar alertCal = Calendar.getInstance();
        alertCal.setTimeInMillis(alert.alert_date);

        // Milliseconds from trip start to trip end; the duration text below is derived from this.
        long tripDuration = alert.end_trip_date - alert.start_trip_date;

        // session.getLocale() is used as the language for both formats, so month names and the
        // AM/PM marker follow that setting rather than Locale.getDefault().
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", new Locale(session.getLocale()));
        SimpleDateFormat sdfDetail = new SimpleDateFormat("MMMM dd, yyyy h:mm:ss a",
                new Locale(session.getLocale()));

        // latestDate shows the trip's day as a two-digit day followed by the full month name.
        holder.latestDate.setText(sdf.format(tripCal.getTime()));
        // Start and end times are 24-hour and zero-padded, so 7:05 in the evening becomes 19:05.
        holder.startTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE)));
        holder.endTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE)));
        // Hours and minutes are each taken modulo 60: 5,400,000 ms gives toHours 1 and toMinutes
        // 90, so the text is 01 h 30 m.
        holder.duration.setText(String.format(Locale.getDefault(), "%02d h %02d m",
                TimeUnit.MILLISECONDS.toHours(tripDuration)%60,
                TimeUnit.MILLISECONDS.toMinutes(tripDuration)%60));
        holder.detailDate.setText("Alert Occured At : " + sdfDetail.format(alertCal.getTime()));

        // The map arrives asynchronously, and the callback draws the alert captured at this bind.
        // clear() removes shapes left by an earlier alert on a recycled holder. Gestures are
        // turned off so the small map takes no touches.
        holder.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMaps) {
                googleMap = googleMaps;
                googleMap.clear();
                googleMap.getUiSettings().setAllGesturesEnabled(false);

                // Alerts with geofence vertices get the polygon plus the route; alerts without
                // them get only the route.
                if(alert.geofences.size() > 0) {
                    setMapPolygon(googleMap, alert.geofences, alert.tripList);
                } else {
                    setTripRute(googleMap, alert.tripList);
                }
            }
        });

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GeoAlertDetailActivity.class)
                        .putExtra("alert_id", alert.alert_id));
            }
        });

        // Resumes this row's map wrapper on every bind, after the map request has been queued.
        holder.mapViewListItemViewOnResume();
    }

    @Override
    public GeoAlertAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new map wrapper whose mapViewOnCreate runs with null before the
        // holder looks up its views; parent and viewType are not used.
        geoAlertMapAdapter = new GeoAlertMapAdapter(context);
        geoAlertMapAdapter.mapViewOnCreate(null);
        return new ViewHolder(geoAlertMapAdapter);
    }
}
