/*
 * Binds a list of bikes to rows that each hold a live map, showing name, brand, plate, active
 * status, an engine lock label and an address found by reverse geocoding. Tapping a row's icon
 * opens a confirm dialog, and confirming posts a flipped engine value to the server; the reply
 * updates the list item and rebinds the row. Every reply, success or error, starts a countdown
 * that blocks toggles on all rows until it ends. The detail button opens trip history for that
 * bike. Device coordinates arrive through the location listener registered in the constructor and
 * are shown on later binds.
 */
package id.telkomsel.tbike.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.TripHistoryActivity2;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.interfaces.CurrcentLocationInterface;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.object.MyTbikeObject;
import id.telkomsel.tbike.service.CurrentLocation;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location listener so that the latest device coordinates land in currentLat and
 * currentLng, which each bind prints into the map distance text.
 */
public class MyTbikeAdapter extends RecyclerView.Adapter<MyTbikeAdapter.ViewHolder>
        implements CurrcentLocationInterface.OnGetLocationListener {

    private Context context;
    private List<MyTbikeObject> myTbikeList;
    /**
     * Only the most recently created row view is held here; each call to onCreateViewHolder
     * overwrites it.
     */
    private MapViewListItemView mapViewListItemView;

    /**
     * Set to the position of the last row bound; in the shown code it is read only in the log call
     * in ViewHolder.onMapReady.
     */
    private Integer boundPosition;
    /**
     * Shared by all rows, so it points to whichever row's map became ready most recently.
     */
    private GoogleMap mMap;

    private double currentLat, currentLng;
    /**
     * Length in milliseconds of the cooldown that startCountDown runs after each engine status
     * reply.
     */
    private int block_time = 5000;
    /**
     * These flags are adapter-wide, so a toggle on one bike blocks toggles on every bike until the
     * countdown finishes; milis_until_finish feeds the "please wait" toast.
     */
    private boolean isAlowedToResend = true;
    private long milis_until_finish = 0;
    private SessionHandler session;

    /**
     * Bike ids set through setListEndSubscription and searched by checkSubscription.
     */
    private List<String> listEndSubscription;

    public MyTbikeAdapter(Context context, List<MyTbikeObject> myTbikeList) {
        this.context = context;
        this.myTbikeList = myTbikeList;
        // Registers this adapter as the listener on the shared location instance, so updates
        // arrive in onCurrentLocationAvailable.
        CurrcentLocationInterface.getInstance().setListener(this);
        session = new SessionHandler(context);
    }

    @NonNull
    @Override
    public MyTbikeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is a new map item view, and its map is created with no saved state before the
        // holder looks up its child views.
        mapViewListItemView = new MapViewListItemView(context);
        mapViewListItemView.mapViewOnCreate(null);
        return new ViewHolder(mapViewListItemView);
    }

    @Override
    public int getItemCount() {
        return myTbikeList.size();
    }


    /**
     * Wraps one map item view; the forwarding methods pass lifecycle events to its map and do
     * nothing when the view reference is null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView vehicleName;
        TextView vehicleBrand;
        TextView vehicleNumber;
        TextView statusText;
        TextView locationText;
        TextView distanceText;
        TextView mapDistanceText;
        TextView engineLockLabel;
        Button detailButton;
        MapView mapView;

        private MapViewListItemView mMapViewListItemView;


        ViewHolder(MapViewListItemView itemView) {
            super(itemView);
            mMapViewListItemView = itemView;
            icon = itemView.findViewById(R.id.icon);
            vehicleName = itemView.findViewById(R.id.vehicle_name);
            vehicleBrand = itemView.findViewById(R.id.vehicle_brand);
            vehicleNumber = itemView.findViewById(R.id.vehicle_number);
            statusText = itemView.findViewById(R.id.status);
            locationText = itemView.findViewById(R.id.location);
            distanceText = itemView.findViewById(R.id.distance);
            detailButton = itemView.findViewById(R.id.button_detail);
            mapView = itemView.findViewById(R.id.map);
            mapDistanceText = itemView.findViewById(R.id.map_distance);
            engineLockLabel = itemView.findViewById(R.id.label_engine_lock);
        }

        public void mapViewListItemViewOnCreate(Bundle savedInstanceState) {
            if (mMapViewListItemView != null) {
                mMapViewListItemView.mapViewOnCreate(savedInstanceState);
            }
        }

        public void mapViewListItemViewOnSaveInstanceState(Bundle outState) {
            if (mMapViewListItemView != null) {
                mMapViewListItemView.mapViewOnSaveInstanceState(outState);
            }
        }

        public void mapViewListItemViewOnDestroy() {
            if (mMapViewListItemView != null) {
                mMapViewListItemView.mapViewOnDestroy();
            }
        }

        public void mapViewListItemViewOnPause() {
            if (mMapViewListItemView != null) {
                mMapViewListItemView.mapViewOnPause();
            }
        }

        public void mapViewListItemViewOnResume() {
            if (mMapViewListItemView != null) {
                mMapViewListItemView.mapViewOnResume();
            }
        }

        public void mapViewListItemViewOnLowMemory() {
            if (mMapViewListItemView != null) {
                mMapViewListItemView.mapViewOnLowMemory();
            }
        }

        /**
         * Stores the given map in the adapter-wide field and centres it on a fixed coordinate at
         * zoom 12.
         */
        public void onMapReady(final GoogleMap googleMap) {

            mMap = googleMap;
            LatLng location = new LatLng(-6.176, 106.826976);

            mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12f));

            Log.d("onMapReady", "map" + String.valueOf(boundPosition));
        }
    }

    @Override
    public void onBindViewHolder(final MyTbikeAdapter.ViewHolder holder, final int position) {
        final MyTbikeObject item = myTbikeList.get(position);
        String status = item.status == 1 ? context.getString(R.string.active) : context.getString(R.string.deactive);

        holder.vehicleName.setText(item.vehicle_name);
        holder.vehicleBrand.setText(item.vehicle_brand);
        holder.vehicleNumber.setText(item.vehicle_number);
        holder.statusText.setText(status);
        // A bike_on_off of 0 shows "Lock" in green, and any other value shows "Unlock" in the
        // accent colour.
        changeEngineIcon(item.bike_on_off, holder.engineLockLabel);

        if (item.status == 1) {
            holder.statusText.setText(context.getString(R.string.active));
        } else {
            holder.statusText.setText(context.getString(R.string.deactive));
        }

        // A new listener is set on each bind so that it captures this row's item, position and
        // views, even when the holder is recycled.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder dialog = new DialogBuilder(context, item.vehicle_name + "\nEngine " + item.vehicle_number, "");
                dialog.show_warning_switch_engine((item.status), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (isAlowedToResend) {
                            // Sends the opposite engine value: a bike_on_off of 1 sends 0, and any
                            // other value sends 1.
                            int status = item.bike_on_off == 1 ? 0 : 1;
                            changeEngineStatus(position, holder.engineLockLabel, status, item.bike_id, holder.statusText);
                        } else {
                            // With 3400 ms left, toMinutes gives 0 and toSeconds gives 3, so the
                            // toast reads "please wait 00:03".
                            String text = String.format(Locale.getDefault(), "please wait %02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(milis_until_finish) % 60,
                                    TimeUnit.MILLISECONDS.toSeconds(milis_until_finish) % 60);
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                }, null);
            }
        });

        holder.detailButton.setBackgroundResource(R.drawable.circle_accent);
        holder.mapViewListItemViewOnResume();
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bike's id, coordinates as Double, name, brand, plate, status and
                // engine value to the trip history screen.
                context.startActivity(new Intent(context, TripHistoryActivity2.class)
                        .putExtra("bike_id", item.bike_id)
                        .putExtra("bike_lat", Double.valueOf(item.getLat()))
                        .putExtra("bike_lng", Double.valueOf(item.getLng()))
                        .putExtra("bike_name", item.vehicle_name)
                        .putExtra("bike_brand", item.vehicle_brand)
                        .putExtra("bike_number", item.vehicle_number)
                        .putExtra("bike_status", item.status)
                        .putExtra("bike_on_off", item.bike_on_off));
            }
        });

        // When this row's map is ready it becomes mMap; with fine location granted, a
        // CurrentLocation gets the bike's coordinates and this row's two distance views, then
        // fetches the last location; without it, permission is requested and no distance is
        // computed on this bind.
        holder.mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.d("onBindViewHolder", "on map ready called");
                mMap = googleMap;
                if (checkPermissions()) {
                    CurrentObject currentObject = new CurrentObject();
                    currentObject.setMap(mMap);
                    CurrentLocation currentLocation = new CurrentLocation(context, currentObject, "adapter", Double.valueOf(item.getLat()), Double.valueOf(item.getLng()), holder.distanceText, holder.mapDistanceText, 0);
                    currentLocation.getLastLocation();
                }

                // Returning true from the marker listener consumes marker taps, so the map's
                // default marker handling does not run; with gestures also off, the map only
                // displays.
                mMap.getUiSettings().setAllGesturesEnabled(false);
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }
                });
            }
        });
        holder.mapView.setClickable(false);
        holder.mapViewListItemViewOnResume();
        // Records the last row bound, whatever order RecyclerView binds rows in.
        boundPosition = position;

        // Resolve the bike position to a readable address
        Geocoder geocoder = new Geocoder(context);
        try {
            // Asks for at most one address, and this runs on the thread that calls
            // onBindViewHolder. On an IOException the stack trace is printed and locationText
            // keeps whatever text it had before.
            List<Address> addressList = geocoder.getFromLocation(Double.valueOf(item.getLat()), Double.valueOf(item.getLng()), 1);
            if (addressList.size() > 0) {
                String address = addressList.get(0).getAddressLine(0);
                String city = addressList.get(0).getLocality();
                // Shows the first address line and the locality joined by a comma.
                holder.locationText.setText(address + ", " + city);

            }else {
                holder.locationText.setText(context.getString(R.string.unknown_location));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Before any location callback arrives, both doubles are still 0.0, so the text reads "0.0
        // 0.0".
        holder.mapDistanceText.setText(currentLat + " " + currentLng);

    }

    /**
     * Only 0 counts as locked, and every other value takes the unlock branch.
     */
    private void changeEngineIcon(int engineStatus, TextView label) {
        if (engineStatus == 0) {
            label.setText("Lock");
            label.setTextColor(ContextCompat.getColor(context, R.color.status_green));
        } else {
            label.setText("Unlock");
            label.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, posts the bike id and requested engine
     * value as JSON, and updates the row from the reply.
     */
    private void changeEngineStatus(final int position, final TextView label, final int value, final int bikeId, final TextView tvStatus) {

        final ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, false);

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("bike_id", bikeId);
            jsonRequest.put("bike_engine_status", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequestAsJson request = new StringRequestAsJson(context, jsonRequest, Request.Method.POST, "https://api.example:443/tbike/mobile_misc/engine_status/update", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("changeEngineStatus", response);
                progress.dismiss();
                // The cooldown starts before the body is parsed, so a reply whose status is false
                // still blocks retries for block_time.
                startCountDown();
                try {
                    JSONObject obj = new JSONObject(response);
                    // On success, bike_engine_status sets the active or deactive text and
                    // bike_engine_lock sets the lock label. Both are written back into the list
                    // item, and notifyItemChanged rebinds the row from them.
                    if (obj.getBoolean("status")) {
                        JSONObject data = obj.getJSONObject("data");
                        int status = data.getInt("bike_engine_status");
                        int onoff = data.getInt("bike_engine_lock");
                        String textStatus = status == 1 ? context.getString(R.string.active) : context.getString(R.string.deactive);
                        tvStatus.setText(textStatus);
                        changeEngineIcon(onoff, label);

                        myTbikeList.get(position).status = status;
                        myTbikeList.get(position).bike_on_off = onoff;
                        notifyItemChanged(position);

                        Toast.makeText(context, context.getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        // A false status shows the server's message instead of changing the row.
                        new DialogBuilder(context, obj.getString("message")).show_and_dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The error path also starts the cooldown, so a failed request blocks retries too.
                startCountDown();
                progress.dismiss();
                Toast.makeText(context, context.getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
            }
        });

        // The request goes to the shared queue, and both callbacks run later, after this method
        // has returned.
        TbikeRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    // location permission
    private boolean checkPermissions() {
        // Returns true only when fine location is granted; otherwise it starts a permission
        // request and returns false, so the caller skips location for this bind.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }

    private void requestPermissions() {

        // Casts the adapter's context to Activity, so the adapter must be built with an Activity
        // context, or this throws ClassCastException; it uses request code 0.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.
                ACCESS_FINE_LOCATION}, 0);

    }

    /**
     * Only stores the coordinates; rows show them the next time they are bound.
     */
    @Override
    public void onCurrentLocationAvailable(double lat, double lng) {
        currentLat = lat;
        currentLng = lng;
    }

    private void startCountDown() {
        // Ticks every 1000 ms for block_time ms, marking toggles as blocked on each tick and
        // allowing them again on finish; with 5000 ms the toast counts down from about 5 seconds.
        new CountDownTimer(block_time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                milis_until_finish = millisUntilFinished;
                isAlowedToResend = false;
            }

            @Override
            public void onFinish() {
                isAlowedToResend = true;
                milis_until_finish = 0;
            }
        }.start();
    }

    public void setListEndSubscription(List<String> listEndSubscription) {
        this.listEndSubscription = listEndSubscription;
    }

    /**
     * Returns true, meaning expired, unless bike_id is found in the list; a null or empty list
     * counts every bike as expired. For a list ["7"], the id "7" gives false and "8" gives true.
     */
    private boolean checkSubscription(String bike_id) {
        boolean isExpired = true;
        if (listEndSubscription != null && listEndSubscription.size() > 0) {
            for (String b : listEndSubscription) {
                if (b.equals(bike_id)) {
                    isExpired = false;
                    break;
                }
            }
        }
        return isExpired;
    }
}
