/*
 * Shows the user's current position and the bikes of the user's circle on a map, with a detail
 * window for each marker. onCreate builds a location request and asks for the map asynchronously.
 * onMapReady stores the map and runs checkPermissions, which either prompts for permissions or
 * goes straight to getLastLocation; a grant from the prompt or from the app settings screen also
 * leads there. The fused provider's last fix is passed to getBikeLocation, which pins the user,
 * centers the camera, posts for the circle's track list and adds one marker per returned bike.
 * mMap must be assigned before getBikeLocation runs, which routing everything through onMapReady
 * ensures.
 */
package id.telkomsel.tbike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.object.TrackMyCircleObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Markers carry their kind in their tag: the user's pin holds the string "current" and each bike
 * marker holds its TrackMyCircleObject, and the info window adapter chooses its layout by that
 * tag.
 */
public class TrackMyCircleActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Keeps the user's pin so that a later fix replaces it instead of leaving a second pin behind.
     */
    private Marker lastmarker = null;
    private LocationRequest mLocationRequest;
    /**
     * 10 * 1000 = 10000 ms is the desired gap between location updates, while FASTEST_INTERVAL
     * caps delivery at one every 2000 ms.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    //Session handler
    private SessionHandler session;
    private CurrentObject currentobject;
    /**
     * Written by getBikeLocation and read later by the info window of the "current" pin; both stay
     * 0 until the first fix arrives.
     */
    private double currentLat = 0, currentLng = 0;
    /**
     * Collects the coordinates of every bike marker added from the server response.
     */
    private LatLngBounds.Builder builder;

    private Button backButton;
    /**
     * Request code matched in onRequestPermissionsResult; REQUEST_PERMISSION_SETTING is matched in
     * onActivityResult.
     */
    private final static int FINE_LOCATION_PERMISSION_CONSTANT = 100;
    private final static int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Preference file keyed by permission name, holding true once the location permission has been
     * asked for.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;

    /**
     * Order matters: index 0 is fine location and index 1 is phone state, and the checks below
     * refer to them by index.
     */
    String[] permissions= new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };


    private void checkPermissions() {
        int finelocation = ActivityCompat.checkSelfPermission(this, permissions[0]);
        int phonestate = ActivityCompat.checkSelfPermission(this, permissions[1]);

        // Both permissions are requested together when either one is missing.
        if (finelocation != PackageManager.PERMISSION_GRANTED || phonestate != PackageManager.PERMISSION_GRANTED) {
            // Android returns true here when the user denied a permission earlier but can still be
            // asked, so a rationale dialog comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                //Show Information about why you need the permission
                DialogBuilder db = new DialogBuilder(TrackMyCircleActivity.this,"Need Location Permission","This app needs your current location");
                // The grant button re-requests both permissions; the cancel button gets a null
                // action.
                db.show_with_dualbutton("grant",new Callable<Void>() {
                    @Override
                    public Void call() {
                        ActivityCompat.requestPermissions(TrackMyCircleActivity.this, permissions, FINE_LOCATION_PERMISSION_CONSTANT);
                        return null;
                    }
                },getString(R.string.cancel),null);
            } else if (permissionStatus.getBoolean(permissions[0],false)) {
                //Permission was requested before,
                // Redirect to Settings after showing Information about why you need the permission

                DialogBuilder db = new DialogBuilder(TrackMyCircleActivity.this,"Need Location Permission","This app needs your current location");
                db.show_with_dualbutton("grant",new Callable<Void>() {
                    @Override
                    public Void call() {
                        sentToSettings = true;
                        // The package URI opens this app's own details page, and returning from it
                        // lands in onActivityResult with REQUEST_PERMISSION_SETTING.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(TrackMyCircleActivity.this, "Go to Permissions to Grant All Permission", Toast.LENGTH_LONG).show();
                        return null;
                    }
                },getString(R.string.cancel),null);

            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, permissions, FINE_LOCATION_PERMISSION_CONSTANT);
            }


            // Recorded on every pass through the missing-permission path, including the first
            // prompt, so a later pass without a rationale takes the settings branch.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permissions[0], true);
            editor.commit();
        } else {
            //You already have the permission
            getLastLocation();

        }
    }


    /**
     * Draws the user's pin at the given fix, then fetches the circle's bikes and adds their
     * markers when the response arrives.
     */
    private void getBikeLocation(final Location currentLocation) {
        currentLat = currentLocation.getLatitude();
        currentLng = currentLocation.getLongitude();
        LatLng latlong = new LatLng(currentLat, currentLng);

        // Removing the previous pin keeps a single "current" marker on the map.
        if (lastmarker != null) {
            lastmarker.remove();
        }

        lastmarker = mMap.addMarker(new MarkerOptions().position(latlong));
        // The adapter compares against this exact string to pick the current-location layout.
        lastmarker.setTag("current");
        lastmarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latlong));
        // The second camera move overrides the first, leaving the view centered on the fix at zoom
        // level 12.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 12));

        // The request body is an empty JSON object.
        JSONObject postparams = new JSONObject();
        StringRequestAsJson stringRequestAsJson = new StringRequestAsJson(TrackMyCircleActivity.this, postparams, Request.Method.POST, "https://app.example:443/tbike/mobile_mytbike/circle/track_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getBikeLoc", response);
                try {
                    //create JsonParser from response
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject dataObject = mainObject.getJSONObject("data");
                    JSONArray dataarray = dataObject.getJSONArray("listUserCircle");
                    for (int index = 0; index < dataarray.length(); index++) {
                        JSONObject listobject = dataarray.getJSONObject(index);

                        // Every field is required: a missing or mistyped one throws, and entries
                        // after it are skipped while markers already added stay.
                        int user_id = listobject.getInt("user_id");
                        String user_fullname = listobject.getString("user_full_name");
                        String user_name = listobject.getString("user_name");
                        String user_avatar = listobject.getString("user_avatar");
                        double latitude = listobject.getDouble("latitude");
                        double longitude = listobject.getDouble("longitude");
                        int current_speed = listobject.getInt("current_speed");
                        String bike_name = listobject.getString("bike_name");
                        String bike_brand_name = listobject.getString("bike_brand_name");
                        String bike_model_name = listobject.getString("bike_model_name");
                        String bike_license_plate = listobject.getString("bike_license_plate");
                        final int engine_status = listobject.getInt("engine_status");

                        final TrackMyCircleObject trackMyCircleObject = new TrackMyCircleObject(user_id, user_name, user_fullname, user_avatar, latitude, longitude, current_speed, bike_name, bike_brand_name, bike_model_name, bike_license_plate, engine_status);
                        // The bike's data object becomes the marker tag so the info window can
                        // read it back without another request.
                        Marker bike_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude,longitude)));
                        bike_marker.setTag(trackMyCircleObject);
                        builder.include(new LatLng(latitude,longitude));


                        // Only an engine_status of 1 gets the active icon; any other value shows
                        // the inactive one.
                        if (engine_status == 1) {
                            bike_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_active));
                        } else {
                            bike_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_deactive));
                        }

                        // This adapter is installed once per entry, and each call replaces the
                        // previous one with the same behavior, so one adapter serves all markers.
                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoContents(Marker marker) {
                                View view = null;

                                // Bike markers take the branch below; the tag "current" selects
                                // the user's location layout.
                                if (!marker.getTag().equals("current")) {


                                    view = getLayoutInflater().inflate(R.layout.infowindow_bike, null);
                                    TextView vehicle_name = view.findViewById(R.id.vehicle_name);
                                    TextView vehicle_brand = view.findViewById(R.id.vehicle_brand);
                                    TextView vehicle_number = view.findViewById(R.id.vehicle_number);
                                    TextView text_location = view.findViewById(R.id.text_location);
                                    TextView text_distance = view.findViewById(R.id.text_distance);

                                    // The cast relies on every non-"current" marker having been
                                    // tagged with a TrackMyCircleObject above.
                                    TrackMyCircleObject get_object = (TrackMyCircleObject) marker.getTag();

                                    vehicle_name.setText(get_object.bike_name);
                                    vehicle_brand.setText(get_object.brand_name);
                                    vehicle_number.setText(get_object.license_plate);

                                    Location bike_location = new Location("bike");
                                    bike_location.setLatitude(get_object.lat);
                                    bike_location.setLongitude(get_object.lng);

                                    // distanceTo gives meters, so dividing by 1000 gives
                                    // kilometers; for example 1534.6 m becomes 1.5346 and prints
                                    // as "1.53". currentLocation is the fix captured when
                                    // getBikeLocation ran, not a newer one.
                                    String distance_string = String.format("%.2f", ((bike_location.distanceTo(currentLocation)) / (1000))) + " " + getString(R.string.distance_from_current_location);
                                    text_distance.setText(distance_string);

                                    Geocoder geocoder = new Geocoder(TrackMyCircleActivity.this);
                                    String current_location_address = "";
                                    try {
                                        // Reverse geocoding runs synchronously while the window is
                                        // being built and asks for at most one result.
                                        List<Address> addresses = geocoder.getFromLocation(get_object.lat, get_object.lng, 1);

                                        // An empty result list throws IndexOutOfBoundsException,
                                        // which the catch below absorbs, leaving the address as an
                                        // empty string.
                                        String address = addresses.get(0).getAddressLine(0);
                                        String city = addresses.get(0).getLocality();
                                        String state = addresses.get(0).getAdminArea();
                                        // Null state and postal code become empty strings so the
                                        // joined line does not show them as "null".
                                        if (state == null) {
                                            state = "";
                                        }
                                        String postalCode = addresses.get(0).getPostalCode();
                                        if (postalCode == null) {
                                            postalCode = "";
                                        }
                                        current_location_address = address + " " + city + " " + state + " " + postalCode;
                                    } catch (IOException | IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                    text_location.setText(current_location_address);

                                } else {
                                    view = getLayoutInflater().inflate(R.layout.infowindow_current_location, null);
                                    TextView location_info = view.findViewById(R.id.location_info);

                                    Geocoder geocoder = new Geocoder(TrackMyCircleActivity.this);
                                    try {
                                        // Uses the fields saved by getBikeLocation, so it reflects
                                        // the most recent pin position.
                                        List<Address> addresses = geocoder.getFromLocation(currentLat, currentLng, 1);

                                        String address = addresses.get(0).getAddressLine(0);
                                        String city = addresses.get(0).getLocality();
                                        // The street line and locality are shown on two lines.
                                        String current_location_address = address + "\n" + city;
                                        location_info.setText(current_location_address);
                                    } catch (IOException | IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }

                                }
                                return view;
                            }

                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });

        // Access the RequestQueue through your singleton class.
        TbikeRequestQueue.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequestAsJson);
    }


    /**
     * Asks for fine location with request code 0 and starts HomeActivity right away, without
     * waiting for the answer. Code 0 does not match FINE_LOCATION_PERMISSION_CONSTANT, so
     * onRequestPermissionsResult takes no action on it.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(TrackMyCircleActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION },
                0);
        startActivity(new Intent(TrackMyCircleActivity.this, HomeActivity.class));
    }

    /**
     * Reads the fused provider's cached fix instead of waiting for a fresh one, so a device with
     * no recent fix draws nothing.
     */
    public void getLastLocation() {
        // Get last known recent location using Google Play Services
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(TrackMyCircleActivity.this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


        }
        // The task completes asynchronously, and its listeners run after this method has returned.
        locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A null location means no fix is cached; the map then stays without pins
                        // until another path calls this method.
                        if (location != null) {
                            // recent location found, show the circle's bikes around it
                            getBikeLocation(location);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_track_my_circle);

        // Loaded before the map is requested, because checkPermissions reads it from onMapReady.
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        // Create the LocationRequest object
        startLocationUpdates();

        session = new SessionHandler(this);
        currentobject = new CurrentObject();

        // Created before getMapAsync so it exists by the time any server response adds bike
        // coordinates.
        builder = new LatLngBounds.Builder();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which starts the permission and location
        // chain.
        mapFragment.getMapAsync(this);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // The map must be stored first because every path out of checkPermissions can reach
        // getBikeLocation, which draws on mMap.
        checkPermissions();

    }

    /**
     * Location granted in the prompt: the map is drawn as when it was already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] belongs to fine location, the first permission requested, so a denied
        // phone-state permission does not block the map. The length check covers a cancelled
        // request, which returns empty results.
        if (requestCode == FINE_LOCATION_PERMISSION_CONSTANT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        }
    }

    /**
     * Back from the app's settings screen: the map is drawn if location was granted there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location permission is rechecked, since that is the one the map needs.
        if (requestCode == REQUEST_PERMISSION_SETTING && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        }
    }


    /**
     * Build the location request and check the location settings against it
     */
    public void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval values come from the fields above: 10000 ms desired and 2000 ms fastest, at
        // high-accuracy priority.
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // This local builder shadows the LatLngBounds builder field inside this method only.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(mLocationSettingsRequest);
    }

}
