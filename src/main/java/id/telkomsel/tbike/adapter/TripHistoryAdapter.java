/*
 * A RecyclerView adapter that shows one row per trip, with the trip date, start and end clock
 * times, duration, a small non-interactive map with the route drawn in red, and a tap target that
 * opens the trip's detail screen. onCreateViewHolder builds a TripHistoryMapAdapter view for each
 * row and calls its mapViewOnCreate first. onBindViewHolder then fills the text, asks the row's
 * MapView for its map asynchronously and resumes that row's map. The static tripHistoryMapAdapter
 * field is overwritten by every row that is created, so it holds only the newest one.
 */
package id.telkomsel.tbike.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.TripHistoryDetailActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.object.TripObject;
import id.telkomsel.tbike.service.CurrentLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.ViewHolder> {
    /**
     * Static, so all adapter instances share it; it is reassigned in onCreateViewHolder and again
     * in the ViewHolder constructor.
     */
    public static TripHistoryMapAdapter tripHistoryMapAdapter;
    private List<TripObject> tripObjects;
    private Context context;
    private SessionHandler session;
    /**
     * Overwritten by every onMapReady callback, so it refers to whichever row's map became ready
     * last.
     */
    GoogleMap googleMap;

    public TripHistoryAdapter(Context context, List<TripObject> tripObjects) {
        this.context = context;
        this.tripObjects = tripObjects;
        session = new SessionHandler(context);
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it fires a permission
     * request and returns false, and the current bind draws no route because the request's result
     * is not handled here.
     */
    private boolean checkPermissions() {
        boolean ret = true;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ret = false;
            requestPermissions();
        }

        return ret;
    }

    private void requestPermissions() {
        // The cast requires the context given to the constructor to be an Activity, otherwise it
        // throws ClassCastException; the request code is 0.
        ActivityCompat.requestPermissions((Activity)context,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                0
        );
    }

    @Override
    public int getItemCount() {
        return tripObjects.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TripObject trip = tripObjects.get(position);
        Log.d("mmmmmmmmmm", "map " + trip.trip_date);

        // Retrieve time data from calendar
        Calendar start_calendar = Calendar.getInstance();
        // The trip times are epoch milliseconds turned into calendars in the device's default time
        // zone.
        start_calendar.setTimeInMillis(trip.start_trip_date);

        Calendar end_calendar = Calendar.getInstance();
        end_calendar.setTimeInMillis(trip.end_trip_date);

        Calendar latest_date = Calendar.getInstance();
        latest_date.setTimeInMillis(trip.trip_date);

        // Duration
        long duration = trip.end_trip_date - trip.start_trip_date;

        // Gives the day number, the full month name in the locale stored in the session, and the
        // year.
        holder.latestDateView.setText(latest_date.get(Calendar.DAY_OF_MONTH)+" "+
                latest_date.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(session.getLocale()))+" "+
                latest_date.get(Calendar.YEAR));

        // 24-hour, zero-padded clock times, so 7:05 in the evening shows as "19:05".
        holder.startTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", start_calendar.get(Calendar.HOUR_OF_DAY), start_calendar.get(Calendar.MINUTE)));
        holder.endTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", end_calendar.get(Calendar.HOUR_OF_DAY), end_calendar.get(Calendar.MINUTE)));

        // For a duration of 5,400,000 ms, toHours gives 1 and toMinutes gives 90, and 90 % 60 is
        // 30, so the text reads "01" and "30" with the short hour and minute labels.
        holder.durationView.setText(String.format(Locale.getDefault(), "%02d "+context.getString(R.string.hour_short)+" %02d "+context.getString(R.string.minute_short),
                TimeUnit.MILLISECONDS.toHours(duration) % 60,
                TimeUnit.MILLISECONDS.toMinutes(duration) % 60));

        // The callback keeps the trip and holder from this bind. clear() wipes any route a
        // recycled row's map kept from its previous trip.
        holder.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMap.clear();

                if (checkPermissions()) {
                    CurrentObject currentObject = new CurrentObject();
                    currentObject.setMap(googleMap);

                    // Passes the trip's start and end coordinates, the row's distance view and the
                    // trip mileage on to CurrentLocation.
                    new CurrentLocation(context, currentObject, "TripHistory", trip.start_lat, trip.start_lng,
                            trip.end_lat, trip.end_lng, holder.distanceView, null,
                            trip.trip_mileage).getLastLocation();

                    ArrayList<LatLng> directionPositionList = trip.directionPositionList;
                    // Draws the stored route points as a red polyline 2 pixels wide.
                    googleMap.addPolyline(DirectionConverter.createPolyline(context, directionPositionList, 2, Color.RED));
                }

                // Setting off map gestures
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                // Returning true consumes marker taps, so the map's default marker handling (info
                // window, camera move) does not run.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }
                });
            }
        });

        holder.clickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets only the trip id, under the "trip_id" extra.
                context.startActivity(new Intent(context, TripHistoryDetailActivity.class)
                .putExtra("trip_id", trip.trip_id));
            }
        });

        // Resume the map view on every bind
        holder.mapViewListItemViewOnResume();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new row gets its own map view, created with a null saved state; the static field is
        // then pointed at it.
        tripHistoryMapAdapter = new TripHistoryMapAdapter(context);
        tripHistoryMapAdapter.mapViewOnCreate(null);

        return new ViewHolder(tripHistoryMapAdapter);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView latestDateView;
        TextView startTimeView;
        TextView endTimeView;
        TextView durationView;
        TextView distanceView;
        LinearLayout parentLayout;
        MapView mapView;
        RelativeLayout clickerLayout;

        /**
         * Looks up each child view by id inside the row view. It also reassigns the shared static
         * field, which the adapter has already set to this same view.
         */
        public ViewHolder(TripHistoryMapAdapter view) {
            super(view);

            tripHistoryMapAdapter = view;

            parentLayout = view.findViewById(R.id.parent);

            latestDateView = view.findViewById(R.id.latest_date);
            durationView = view.findViewById(R.id.duration);
            distanceView = view.findViewById(R.id.distance);
            startTimeView = view.findViewById(R.id.start_time);
            endTimeView = view.findViewById(R.id.end_time);

            mapView = view.findViewById(R.id.map);

            clickerLayout = view.findViewById(R.id.clicker);
        }

        public void mapViewListItemViewOnResume() {
            // Resumes this row's own map view, not the one created last.
            ((TripHistoryMapAdapter) itemView).mapViewOnResume();
        }
    }
}
