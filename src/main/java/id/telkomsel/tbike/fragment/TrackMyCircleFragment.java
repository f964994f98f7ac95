/*
 * Shows a map with the user's current position and requests the circle track list from the server.
 * When the map is ready, it hands the map to CurrentLocation if fine location permission is
 * granted; otherwise it prompts and retries from onRequestPermissionsResult, while the track list
 * request goes out either way. Each onCurrentLocationAvailable call replaces the single position
 * marker and installs an info window adapter. In that adapter the "current" marker gets a
 * reverse-geocoded address, and any other marker is read as a bike, with its details, address and
 * distance from the user. mMap, lastmarker and the coordinates captured by that adapter are the
 * state these callbacks share.
 */
package id.telkomsel.tbike.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.interfaces.CurrcentLocationInterface;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.object.TrackMyCircleObject;
import id.telkomsel.tbike.service.CurrentLocation;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackMyCircleFragment extends Fragment implements OnMapReadyCallback, CurrcentLocationInterface.OnGetLocationListener{
    /**
     * Set in onMapReady and null before then, which is why the permission callback checks it
     * before use.
     */
    private GoogleMap mMap;
    /**
     * Built on the first onCreateView and returned on later calls, so the map lookup, getMapAsync
     * and the session are set up once per fragment instance.
     */
    private View fragmentView;
    /**
     * Carries the map into CurrentLocation; both call sites give it the map with setMap before
     * creating CurrentLocation.
     */
    private CurrentObject currentobject;
    /**
     * The user's position marker, kept so the next update can remove it; at most one such marker
     * exists at a time.
     */
    private Marker lastmarker = null;
    private SessionHandler session;
    private List<TrackMyCircleFragment> circleList = new ArrayList<TrackMyCircleFragment>();
    public TrackMyCircleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_track_my_circle, container, false);
            currentobject = new CurrentObject();
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // The child SupportMapFragment with id map must be in fragment_track_my_circle, or
            // findFragmentById returns null; getMapAsync later calls onMapReady on this fragment.
            mapFragment.getMapAsync(this);

            session = new SessionHandler(getContext());
        }
        return fragmentView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Without the permission, checkPermissions has already started the prompt, and the
        // location fetch is left to onRequestPermissionsResult.
        if(checkPermissions()){
            currentobject.setMap(mMap);
            CurrentLocation currentLocation = new CurrentLocation(getContext(),currentobject,"");
            currentLocation.getLastLocation();
        }
        // The circle request does not depend on the permission outcome, so it is sent in both
        // cases.
        getBikeLocation();
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is already granted; a false result means the
     * permission prompt has just been started.
     */
    private boolean checkPermissions() {
        Context context = getActivity();
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
        }
        return false;
    }

    private void requestPermissions() {
        int REQUEST_PERMISSIONS_REQUEST_CODE=0;
        String[] perm = new String[1];
        perm[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        // The request goes through this fragment, so the grant result is delivered to
        // onRequestPermissionsResult below with request code 0.
        requestPermissions(perm, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Location granted in the prompt: the current location is fetched as in onMapReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the prompt is dismissed, and mMap may still be null, so both
        // are checked; the request code is not compared because this fragment only ever asks with
        // code 0.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mMap != null) {
            currentobject.setMap(mMap);
            new CurrentLocation(getContext(), currentobject, "").getLastLocation();
        }
    }

    /**
     * Replaces the user's marker with one at the new position, then installs a new map-wide info
     * window adapter that captures these coordinates, so taps on any marker measure from the
     * latest position.
     */
    @Override
    public void onCurrentLocationAvailable(double latitude,final double longitude) {
        LatLng current_location = new LatLng(latitude, longitude);

        if(lastmarker != null){
            lastmarker.remove();
        }

        lastmarker = mMap.addMarker(new MarkerOptions()
                .position(current_location));

        // getInfoContents tells this marker apart by the tag string "current"; every other
        // marker's tag is cast to TrackMyCircleObject.
        lastmarker.setTag("current");

        lastmarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view;
                if(marker.getTag().equals("current")){
                    view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.infowindow_current_location, null);
                    TextView location_info = view.findViewById(R.id.location_info);

                    Geocoder geocoder = new Geocoder(getContext());
                    List<Address> list = null;
                    try
                    {
                        // Reverse geocoding runs each time the window opens. If it throws
                        // IOException or finds no address, the layout's own text stays.
                        list = geocoder.getFromLocation(latitude, longitude, 1);
                        String CurrentAddress = list.get(0).getAddressLine(0);
                        String CurrentCity = list.get(0).getLocality();
                        String CurrentRegion = "";
                        if(list.get(0).getAdminArea() != null){
                            CurrentRegion = list.get(0).getAdminArea();
                        }
                        String CurrentCountry = list.get(0).getCountryName();
                        // The window shows two lines: the first address line, then the locality.
                        location_info.setText(CurrentAddress + "\n" + CurrentCity);
                    }
                    catch (IOException | IndexOutOfBoundsException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.infowindow_bike, null);
                    TextView vehicle_name = view.findViewById(R.id.vehicle_name);
                    TextView vehicle_brand = view.findViewById(R.id.vehicle_brand);
                    TextView vehicle_number = view.findViewById(R.id.vehicle_number);
                    TextView text_location = view.findViewById(R.id.text_location);
                    TextView text_distance = view.findViewById(R.id.text_distance);

                    // Bike markers must carry their TrackMyCircleObject as the tag; its name,
                    // brand, plate and coordinates fill the window.
                    TrackMyCircleObject temp = (TrackMyCircleObject)marker.getTag();

                    vehicle_name.setText(temp.bike_name);
                    vehicle_brand.setText(temp.brand_name);
                    vehicle_number.setText(temp.license_plate);

                    // Both points become Location objects only to use distanceTo; the provider
                    // strings are just labels.
                    Location location = new Location("bike");
                    location.setLatitude(temp.lat);
                    location.setLongitude(temp.lng);

                    Location current_location = new Location("current");
                    current_location.setLatitude(latitude);
                    current_location.setLongitude(longitude);

                    // distanceTo gives metres, so dividing by 1000 yields kilometres: 1534.7 m
                    // becomes 1.5347 and shows as "1.53", with the device locale's decimal
                    // separator.
                    float distance = location.distanceTo(current_location)/1000;

                    text_distance.setText( String.format("%.2f", distance) + " " + getContext().getString(R.string.distance_from_current_location));

                    Geocoder geocoder = new Geocoder(getContext());
                    List<Address> list = null;
                    String target = "";
                    try
                    {
                        list = geocoder.getFromLocation(temp.lat, temp.lng, 1);
                        String CurrentAddress = list.get(0).getAddressLine(0);
                        String CurrentCity = list.get(0).getLocality();
                        String CurrentRegion = "";
                        if(list.get(0).getAdminArea() != null){
                            CurrentRegion = list.get(0).getAdminArea();
                        }
                        String CurrentCountry = list.get(0).getCountryName();
                        String PostalCode = "";
                        if(list.get(0).getPostalCode() != null){
                            PostalCode = list.get(0).getPostalCode();
                        }
                        String Suburb = list.get(0).getFeatureName();
                        // An empty region or postal code still keeps its separating space, so with
                        // neither the text ends in two trailing spaces after the city.
                        target = CurrentAddress + " " + CurrentCity + " " + CurrentRegion + " " +PostalCode;
                    }
                    catch (IOException | IndexOutOfBoundsException e)
                    {
                        e.printStackTrace();
                    }

                    // When geocoding fails, target is still "" and the location line is shown
                    // empty.
                    text_location.setText(target);

                }
                return view;
            }
        });
    }
    /**
     * Posts an empty JSON object to the circle track_list endpoint through the app's shared
     * request queue and reads each listUserCircle entry's lastTrip from the reply.
     */
    private void getBikeLocation() {
        JSONObject jsonobject = new JSONObject();
        StringRequestAsJson myReq = new StringRequestAsJson(getContext(),jsonobject,Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/circle/track_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getBikeLocation", response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONObject data = mainObject.getJSONObject("data");
                    JSONArray listUserCircle = data.getJSONArray("listUserCircle");

                    // Each entry needs lastTrip with trip_id, latitude, longitude and speed, plus
                    // bike_name, bike_type_name, bike_license_plate and bike_on_off; a missing or
                    // mistyped key throws JSONException, which ends the loop at that entry.
                    for(int i = 0 ; i < listUserCircle.length(); i++){
                        JSONObject first = listUserCircle.getJSONObject(i);
                        JSONObject lastTrip = first.getJSONObject("lastTrip");
                        int trip_id = lastTrip.getInt("trip_id");
                        double lat = lastTrip.getDouble("latitude");
                        double lng = lastTrip.getDouble("longitude");
                        int speed = lastTrip.getInt("speed");
                        String bike_name = first.getString("bike_name");
                        String bike_type_name = first.getString("bike_type_name");
                        String bike_license_plate = first.getString("bike_license_plate");
                        int bike_on_off = first.getInt("bike_on_off");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a missing error message into the text "null" for the log.
                Log.d("err-getBikeLocation", String.valueOf(error.getMessage()));
            }
        });

        // Volley runs the listeners above on the main thread once the request finishes.
        TbikeRequestQueue.getInstance(getContext()).addToRequestQueue(myReq);
    }
}
