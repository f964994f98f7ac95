/*
 * Lets the user draw or edit a geofence polygon on a map and hands the result to
 * GeoFenceCreateFinishActivity. The "action" extra picks create mode, which needs bike_id, or edit
 * mode, which needs geofence_id and a name and loads the stored polygon once the map is ready.
 * Vertices live in the points list. Every change (tap, place search, marker drag or undo) updates
 * that list, clears the map and redraws the polygon, one draggable marker per vertex tagged with
 * its index, and the current-location pin. onMapReady must run first, because all drawing uses
 * mMap.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceCreateActivity extends AppCompatActivity implements PlaceSelectionListener, OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private Button undoButton, doneButton;
    private GoogleMap mMap;
    /**
     * Ordered polygon vertices. Each vertex's index equals its marker's tag, and setPolygon keeps
     * the size at 10 or fewer.
     */
    private ArrayList<LatLng> points = new ArrayList<LatLng>();
    private PlaceAutocompleteFragment autocompleteFragment;
    /**
     * Last known device position, which stays 0 until onGetCurrentLocation runs. Every redraw puts
     * the pin here.
     */
    private double currentLat, currentLng;
    private int bike_id;
    private CurrentObject currentObject;
    private boolean is_create_action;
    /**
     * Edit-mode values. is_active and geofence_area_type are filled only by the detail response in
     * setExistingPolygon and are otherwise 0.
     */
    private int geofence_id, geofence_area_type, is_active;
    private String geofence_name;

    private LocationRequest mLocationRequest;
    /**
     * These are milliseconds, as LocationRequest expects: 10,000 ms wanted and 2,000 ms at the
     * fastest.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_geo_fence_create);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setTitle(R.string.title_activity_geo_fence_create);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        Bundle extras = getIntent().getExtras();
        // getExtras and "action" must both be present, or this line throws. Any value other than
        // "create" means edit mode.
        if (extras.getString("action").equals("create")) {
            is_create_action = true;
            bike_id = extras.getInt("bike_id");
        } else {
            is_create_action = false;
            geofence_id = extras.getInt("geofence_id");
            geofence_name = extras.getString("geofence_name");
        }

        currentObject = new CurrentObject();

        // This only checks the location settings. The pin position comes from getLastLocation once
        // the map is ready.
        startLocationUpdates();
        undoButton = findViewById(R.id.undo_button);
        doneButton = findViewById(R.id.done_button);
        // The search box is a platform fragment, hence getFragmentManager, while the map is a
        // support fragment.
        autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        autocompleteFragment.setOnPlaceSelectedListener(this);
        // The map arrives later in onMapReady, which also installs the tap and drag handlers.
        mapFragment.getMapAsync(this);

        undoButton.setOnClickListener(undoAction());
        doneButton.setOnClickListener(doneAction());
    }

    /**
     * Builds the undo button's listener; each click removes the most recent vertex and redraws.
     */
    private View.OnClickListener undoAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 points the last is dropped and a 2-point outline is drawn. With
                // 1 point the list empties, no polygon is added, and only the pin remains.
                if (points.size() > 0) {
                    PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.fillColor(ContextCompat.getColor(GeoFenceCreateActivity.this, R.color.opacity_red));
                    polygonOptions.strokeColor(ContextCompat.getColor(GeoFenceCreateActivity.this, R.color.colorAccent));
                    polygonOptions.strokeWidth(2);
                    points.remove(points.size() - 1);

                    // clear removes every marker and shape, which is why all vertex markers and
                    // the pin are added again below.
                    mMap.clear();
                    polygonOptions.addAll(points);
                    if (points.size() > 0) {
                        mMap.addPolygon(polygonOptions);
                    }

                    int i = 0;
                    for (LatLng point : points) {
                        // Rebuilt draggable and tagged with their index, as setPolygon draws them.
                        mMap.addMarker(new MarkerOptions().position(point).draggable(true)).setTag(i);
                        i++;
                    }
                    mMap.addMarker(new MarkerOptions().position(new LatLng(currentLat, currentLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin)));
                } else {
                    // There are no vertices left to remove.
                    Toast.makeText(GeoFenceCreateActivity.this, getString(R.string.no_more_action), Toast.LENGTH_SHORT).show();
                }
            }

        };
    }

    private View.OnClickListener doneAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Encodes the vertices as an array of [lat, lng] pairs in drawing order, so two
                // taps give [[lat1,lng1],[lat2,lng2]]. An empty list gives "[]" and is sent as is.
                JSONArray finalArray = new JSONArray();
                for (LatLng point : points) {
                    JSONArray subArray = new JSONArray();
                    try {
                        subArray.put(point.latitude);
                        subArray.put(point.longitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finalArray.put(subArray);
                }
                Intent intent = new Intent(GeoFenceCreateActivity.this, GeoFenceCreateFinishActivity.class);
                // Sent as a JSON string extra. The finish screen also gets the mode flag and the
                // ids that match that mode.
                intent.putExtra("points", finalArray.toString());
                intent.putExtra("is_create_action", is_create_action);
                if (is_create_action) {
                    intent.putExtra("bike_id", bike_id);
                } else {
                    intent.putExtra("geofence_id", geofence_id);
                    intent.putExtra("geofence_name", geofence_name);
                    intent.putExtra("geofence_area_type", geofence_area_type);
                    intent.putExtra("is_active", is_active);
                }
                startActivity(intent);
            }
        };
    }

    //Autocomplete location search listener
    @Override
    public void onError(Status status) {
        // Called when the place search fails. The error is only logged and no vertex is added.
        Log.i("qqqqqqq", "An error occurred: " + status);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("aaaaaa", "on map ready");
        // mMap is assigned first, because getLastLocation's callback and all drawing methods use
        // it.
        mMap = googleMap;

        // This call is asynchronous; the pin and camera move happen in onGetCurrentLocation when a
        // location is available.
        getLastLocation();
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Each tap appends a vertex at the end, subject to the 10-point cap.
                setPolygon(point);
            }
        });
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Only vertex markers are draggable, and they carry Integer index tags, so the
                // cast holds.
                markerChangeListerner((int) marker.getTag(), marker.getPosition());
            }
        });
        if (!is_create_action) {
            // In edit mode only, the stored vertices are loaded onto the now-ready map.
            setExistingPolygon();
        }
    }

    private void setExistingPolygon() {
        // An indeterminate, non-cancelable dialog. All four outcomes of the request below dismiss
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(GeoFenceCreateActivity.this, "", getString(R.string.please_wait), true, false);
        JSONObject params = new JSONObject();
        try {
            params.put("bike_geofence_id", geofence_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequestAsJson stringRequestAsJson = new StringRequestAsJson(
                GeoFenceCreateActivity.this,
                params,
                Request.Method.POST,
                "https://api.example:443/tbike/mobile_geofence/detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ssssssssssssss", response);
                        try {
                            JSONObject mainObject = new JSONObject(response);

                            // The expected shape is {"status": true, "data": {"geofenceData":
                            // {"bike_geofence_polygon": [{"latitude", "longitude"}, ...],
                            // "is_active": n, "bike_geofence_area_type": n}}}.
                            if (mainObject.getBoolean("status")) {
                                JSONObject dataObject = mainObject.getJSONObject("data");
                                JSONObject geofenceData = dataObject.getJSONObject("geofenceData");
                                JSONArray polygonArray = geofenceData.getJSONArray("bike_geofence_polygon");
                                // These are stored for the finish screen, which receives them
                                // together with the edited points.
                                is_active = geofenceData.getInt("is_active");
                                geofence_area_type = geofenceData.getInt("bike_geofence_area_type");
                                for (int i = 0; i < polygonArray.length(); i++) {
                                    JSONObject aPoint = polygonArray.getJSONObject(i);
                                    Log.d("detail loooooooop", i + " " + aPoint.getDouble("latitude"));
                                    // Each stored vertex goes through setPolygon, so the map is
                                    // redrawn once per point and the 10-point cap applies. A
                                    // 12-point fence would keep its first 10 and show the cap
                                    // message twice.
                                    setPolygon(new LatLng(aPoint.getDouble("latitude"), aPoint.getDouble("longitude")));
                                }
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                // A false status shows the server's message, and no vertices are
                                // loaded.
                                DialogBuilder dialogBuilder = new DialogBuilder(GeoFenceCreateActivity.this, mainObject.getString("message"));
                                dialogBuilder.show_and_dismiss();
                            }

                        } catch (JSONException e) {
                            // Parse errors are only printed. Vertices drawn before the bad point
                            // stay on the map.
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // On a network or HTTP failure no vertices are loaded, and only a short
                        // toast is shown.
                        Toast.makeText(GeoFenceCreateActivity.this, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(stringRequestAsJson);
    }

    /**
     * Adds one vertex and redraws the map. It is called by map taps, place search and the
     * edit-mode loader.
     */
    private void setPolygon(LatLng point) {
        // At most 10 points: with 10 points a further one is refused.
        if (points.size() >= 10) {
            Toast.makeText(GeoFenceCreateActivity.this, getString(R.string.max_points_10), Toast.LENGTH_SHORT).show();
        } else {
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.fillColor(ContextCompat.getColor(GeoFenceCreateActivity.this, R.color.opacity_red));
            polygonOptions.strokeColor(ContextCompat.getColor(GeoFenceCreateActivity.this, R.color.colorAccent));
            polygonOptions.strokeWidth(2);
            // The vertex is added before addAll, so the redraw includes it.
            points.add(point);

            // Clearing and redrawing everything keeps marker tags equal to list indices; for
            // example, the fourth tap yields markers tagged 0 to 3.
            mMap.clear();
            polygonOptions.addAll(points);
            mMap.addPolygon(polygonOptions);
            int i = 0;
            for (LatLng pointpoint : points) {
                mMap.addMarker(new MarkerOptions().position(pointpoint).draggable(true)).setTag(i);
                i++;
            }
            mMap.addMarker(new MarkerOptions().position(new LatLng(currentLat, currentLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin)));
        }
    }

    /**
     * Runs when a vertex marker is dropped; index is that marker's tag.
     */
    private void markerChangeListerner(int index, LatLng point) {
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.fillColor(ContextCompat.getColor(GeoFenceCreateActivity.this, R.color.opacity_red));
        polygonOptions.strokeColor(ContextCompat.getColor(GeoFenceCreateActivity.this, R.color.colorAccent));
        polygonOptions.strokeWidth(2);
        // Replaces the vertex in place, so dragging the marker tagged 2 moves only points[2]. The
        // list size and the other indices stay the same, so the tags set by the redraw still
        // match.
        points.set(index, point);

        mMap.clear();
        polygonOptions.addAll(points);
        mMap.addPolygon(polygonOptions);
        int i = 0;
        for (LatLng pointpoint : points) {
            mMap.addMarker(new MarkerOptions().position(pointpoint).draggable(true)).setTag(i);
            i++;
        }
        mMap.addMarker(new MarkerOptions().position(new LatLng(currentLat, currentLng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin)));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Everything drawn is discarded when the screen goes, not on pause, so that it is still
        // there after the finish screen or the background. mMap is null if the map never loaded.
        points.clear();
        if (mMap != null) mMap.clear();
    }

    /**
     * Reads the provider's last known location once. A null result, such as when no fix is cached,
     * leaves the map unchanged.
     */
    public void getLastLocation() {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            onGetCurrentLocation(location);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure is only logged; currentLat and currentLng keep their previous
                        // values.
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void onPlaceSelected(Place place) {
        Log.i("qqqqqqqqqq", "Place: " + place.getName());
        // The chosen place becomes the next vertex, and the camera centres on it at zoom 12.
        setPolygon(place.getLatLng());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12.0f));
    }

    /**
     * Runs only with a non-null location, after mMap has been set.
     */
    private void onGetCurrentLocation(Location location) {
        // Stored so that later redraws, which clear the map, can add the pin again at this spot.
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        Marker marker = mMap.addMarker(new MarkerOptions().position(currentLatLng));
        // This is the only marker with a String tag; vertex markers use Integer indices.
        marker.setTag("current");
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        // The second move sets both position and zoom 12, so it overrides the first.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12.0f));
    }

    public void startLocationUpdates() {
        // High accuracy at the intervals above. The request is used only for the settings check
        // below.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // Asks the platform whether the current location settings satisfy the request. The
        // returned task is not read here.
        settingsClient.checkLocationSettings(locationSettingsRequest);
    }
}
