/*
 * Places the device position and trip information on a Google map, choosing what to draw by the
 * calledFrom string given to the constructor. getLastLocation asks the fused location provider for
 * the last known fix when fine or coarse permission is granted, takes the map from the shared
 * CurrentObject and hands the fix to onLocationChanged. That method reports the coordinates to
 * CurrcentLocationInterface, then, depending on the caller, does one of three things. It pins the
 * device and installs an info-window adapter, or only stores the coordinates, or frames a start
 * and a destination with markers, a directions polyline and distance text. Each constructor runs
 * startLocationUpdates, which only checks location settings against a high-accuracy request.
 */
package id.telkomsel.tbike.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.interfaces.CurrcentLocationInterface;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.object.MyTbikeObject;
import id.telkomsel.tbike.toolbox.CommonHandler;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Any calledFrom value other than the five branch names, including a different case, leaves
 * onLocationChanged doing nothing beyond reporting the coordinates.
 */
public class CurrentLocation{

    private long UPDATE_INTERVAL = 10000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Device position as last used by the adapter and TripDetail branches; the other branches do
     * not write these fields.
     */
    private double lat;
    private double lng;
    /**
     * Trip start point, set only by the ten-argument constructor and read only by the TripHistory
     * branch in place of the device fix.
     */
    private double startLat;
    private double startLng;
    /**
     * Destination framed and routed to by the adapter, TripDetail and TripHistory branches; the
     * three-argument constructor sets it to 0,0 and the context-only one leaves the default 0.
     */
    private double latTujuan;
    private double lngTujuan;
    /**
     * Assigned only in getLastLocation's success callback from currentobject.getMap(); every
     * drawing branch uses it, so those branches expect a fix to have come through getLastLocation
     * first.
     */
    private GoogleMap mMap;
    private Context context;
    /**
     * Shared holder of the map and of the device coordinates; the HomeFragment, ExploreFragment
     * and Other branches write lat/lng into it, and the info windows read them back when opened.
     */
    private CurrentObject currentobject;
    private LocationRequest mLocationRequest;
    /**
     * Selects the branch in onLocationChanged; the context-only constructor leaves it null.
     */
    private String calledFrom;
    /**
     * Device pin from the previous HomeFragment or Other fix, removed before the next is added so
     * one pin remains.
     */
    private Marker lastmarker = null;
    /**
     * Text targets for the adapter and TripHistory branches; TripHistory checks each for null,
     * while the adapter branch writes both without a check, so its callers pass both.
     */
    private TextView distanceView;
    private TextView distanceView2;
    /**
     * Trip distance in km supplied by the caller and shown only by TripHistory; locals named
     * distance in other branches hide it.
     */
    private double distance;

    /**
     * Context-only form with no caller tag, destination or views; it only runs the settings check.
     */
    public CurrentLocation(Context context){
        this.context = context;
        startLocationUpdates();
    }

    /**
     * Tag-only form with the destination zeroed, for branches that need no target, such as
     * HomeFragment or ExploreFragment.
     */
    public CurrentLocation(Context context, CurrentObject objCurrentobject, String calledFrom){
        this.currentobject = objCurrentobject;
        this.context = context;
        this.calledFrom = calledFrom;
        this.latTujuan = 0;
        this.lngTujuan = 0;
        startLocationUpdates();
    }

    /**
     * Adds a destination without distance views, as the TripDetail branch uses.
     */
    public CurrentLocation(Context context, CurrentObject objCurrentobject, String calledFrom, double latTujuan, double lngTujuan){
        this.currentobject = objCurrentobject;
        this.context = context;
        this.calledFrom = calledFrom;
        this.latTujuan = latTujuan;
        this.lngTujuan = lngTujuan;
        startLocationUpdates();
    }

    /**
     * Full form for TripHistory, whose markers use startLat/startLng instead of the device fix and
     * whose text shows the given distance.
     */
    public CurrentLocation(Context context, CurrentObject objCurrentobject, String calledFrom, double startLat, double startLng, double latTujuan, double lngTujuan, TextView distanceView, TextView distanceView2, double distance){
        this.currentobject = objCurrentobject;
        this.context = context;
        this.calledFrom = calledFrom;
        this.startLat = startLat;
        this.startLng = startLng;
        this.latTujuan = latTujuan;
        this.lngTujuan = lngTujuan;
        this.distanceView = distanceView;
        this.distanceView2 = distanceView2;
        this.distance = distance;
        startLocationUpdates();
    }

    /**
     * Destination plus distance views, as the adapter branch needs; startLat/startLng stay 0.
     */
    public CurrentLocation(Context context, CurrentObject objCurrentobject, String calledFrom, double latTujuan, double lngTujuan, TextView distanceView, TextView distanceView2, double distance){
        this.currentobject = objCurrentobject;
        this.context = context;
        this.calledFrom = calledFrom;
        this.latTujuan = latTujuan;
        this.lngTujuan = lngTujuan;
        this.distanceView = distanceView;
        this.distanceView2 = distanceView2;
        this.distance = distance;
        startLocationUpdates();
    }

    /**
     * Gets one cached fix rather than a stream; with neither permission granted, or with a null
     * fix, nothing is drawn and no callback runs.
     */
    public void getLastLocation(){
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Either permission suffices; with coarse alone the fix is less precise.
        if (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // A null fix occurs when the device has no cached location yet.
                            if (location != null) {
                                // The map is read at callback time, so CurrentObject must already
                                // hold its map when the fix arrives.
                                mMap = currentobject.getMap();
                                onLocationChanged(location);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failures are only printed; the caller is not told.
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Dispatches on calledFrom; every matched case except ExploreFragment draws onto mMap, and
     * each call first reports the raw fix.
     */
    public void onLocationChanged(Location location) {

        Log.d("onLocationChanged", "onLocationChange called");
        // Runs for every call, including unmatched calledFrom values.
        CurrcentLocationInterface.getInstance().acceptState(location.getLatitude(),location.getLongitude());
        // HomeFragment stores the fix, replaces the device pin, centres on it and installs an info
        // window showing either the geocoded address or bike details.
        if(calledFrom.equals("HomeFragment")) {
            // Stored before the camera moves because the camera and the info windows read
            // currentobject, not the Location.
            currentobject.setLat(location.getLatitude());
            currentobject.setLng(location.getLongitude());
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (lastmarker != null) {
                lastmarker.remove();
            }
            lastmarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng));
            // The "current" tag is how getInfoContents tells this pin apart from bike markers.
            lastmarker.setTag("current");
            lastmarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));

            // The second move, with zoom 12, sets the final view; both target the same point.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentobject.getLat(), currentobject.getLng())));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentobject.getLat(), currentobject.getLng()), 12));
            // Replaces the map's adapter on every fix; the adapter reads currentobject when a
            // window opens, so it shows the newest stored coordinates.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Returning null keeps the default frame, so Maps asks getInfoContents for the
                // body.
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v;
                    // Markers not tagged "current" must carry a MyTbikeObject tag, since the else
                    // branch casts it.
                    if(marker.getTag().equals("current")){
                        // The context must be an Activity to supply its layout inflater.
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.infowindow_current_location, null);
                        TextView location = v.findViewById(R.id.location_info);


                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(context);

                        try {
                            // Geocoder lookups can block while the window is built on the main
                            // thread. On an IOException or an empty result (no address) the
                            // text stays as inflated.
                            addresses = geocoder.getFromLocation(currentobject.getLat(), currentobject.getLng(), 1);
                            // Only the first address is used; its street line and locality are
                            // shown on two lines.
                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea() == null ? "" : addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            location.setText(address + "\n" + city);

                        } catch (IOException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                    }else {
                        // Bike marker: fills name, brand, number, distance from the device and the
                        // geocoded bike address.
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.infowindow_bike, null);

                        TextView title = v.findViewById(R.id.vehicle_name);
                        TextView brand = v.findViewById(R.id.vehicle_brand);
                        TextView number = v.findViewById(R.id.vehicle_number);
                        TextView location = v.findViewById(R.id.text_location);
                        TextView distance = v.findViewById(R.id.text_distance);


                        // The bike's coordinates are held as strings and parsed with
                        // Double.valueOf; a non-numeric value throws NumberFormatException.
                        MyTbikeObject myTbikeObject = (MyTbikeObject) marker.getTag();
                        title.setText(myTbikeObject.getVehicle_name());
                        brand.setText(myTbikeObject.getVehicle_brand());
                        number.setText(myTbikeObject.getVehicle_number());

                        // Distance runs from the bike to the stored device coordinates.
                        Location startPoint = new Location("bike");
                        startPoint.setLatitude(Double.valueOf(myTbikeObject.getLat()));
                        startPoint.setLongitude(Double.valueOf(myTbikeObject.getLng()));

                        Location endPoint = new Location("current");
                        endPoint.setLatitude(currentobject.getLat());
                        endPoint.setLongitude(currentobject.getLng());

                        // distanceTo gives metres; dividing by 1000 and formatting with %.2f gives
                        // km, so 1530 m shows as 1.53 followed by the localized label.
                        distance.setText(String.format("%.2f", (startPoint.distanceTo(endPoint) / 1000.0f)) + " " + context.getString(R.string.distance_from_current_location));

                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(context);

                        String locationText;
                        try {
                            addresses = geocoder.getFromLocation(Double.valueOf(myTbikeObject.getLat()), Double.valueOf(myTbikeObject.getLng()), 1);
                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea() == null ? "" : addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode() == null ? "" : addresses.get(0).getPostalCode();
                            String knownName = addresses.get(0).getFeatureName();
                            // Joins street line, locality, state and postal code with spaces; a
                            // null state or postal code becomes an empty string, which can leave
                            // doubled spaces.
                            locationText = address + " " + city + " " + state + " " + postalCode;

                        } catch (IOException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            // If the lookup fails or finds no address, the window still opens
                            // with an empty location line.
                            locationText = "";
                        }
                        location.setText(locationText);
                    }

                    // Returning the view containing InfoWindow contents
                    return v;

                }
            });
        }else if(calledFrom.equals("ExploreFragment")){
            // Only stores the fix for later reads; no map call is made here.
            currentobject.setLat(location.getLatitude());
            currentobject.setLng(location.getLongitude());
            Log.d("Get current location","masuk sini");
            // ExploreFragment, told above, draws the device pin and moves the camera itself.
        }else if(calledFrom.equals("adapter")){
            // Adapter pins the device, frames it with the destination, requests a route and shows
            // the straight-line distance.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            lat = location.getLatitude();
            lng = location.getLongitude();
            MarkerOptions markerA = new MarkerOptions()
                    .position(new LatLng(lat, lng));
            mMap.addMarker(markerA).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
            builder.include(new LatLng(lat, lng));
            builder.include(new LatLng(latTujuan, lngTujuan));
            LatLngBounds bounds = builder.build();
            // Padding is 40 dp converted to pixels; a bounds update with padding needs the map
            // view already laid out, as the Maps API throws otherwise.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, CommonHandler.dpToPx(context, 40));

            LatLng position = new LatLng(latTujuan, lngTujuan);
            // Both calls use the same bounds, so the animation ends where the jump landed.
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
            // The destination marker keeps the default icon.
            mMap.addMarker(new MarkerOptions().position(position));

            //draw polyline from direction google map
            GoogleDirection.withServerKey(context.getString(R.string.google_api_key))
                    .from(new LatLng(lat, lng))
                    .to(new LatLng(latTujuan, lngTujuan))
                    .avoid("ferries")
                    .avoid("tolls")
                    .execute(new DirectionCallback() {
                        // Runs asynchronously after the markers and camera are set; the request
                        // avoids ferries and tolls.
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            if(direction.isOK()) {
                                // Only the first leg of the first route is drawn, red with width
                                // 2; when isOK is false nothing is drawn.
                                ArrayList<LatLng> directionPositionList = direction.getRouteList().get(0).getLegList().get(0).getDirectionPoint();
                                mMap.addPolyline(DirectionConverter.createPolyline(context, directionPositionList, 2, Color.RED));
                            }
                        }

                        // Route errors are ignored; the markers and distance text still show.
                        @Override
                        public void onDirectionFailure(Throwable t) {
                        }
                    });

            // Pattern .# keeps one decimal and drops a zero integer part, so 12.34 km shows as
            // 12.3 and 0.8 km as .8.
            DecimalFormat df = new DecimalFormat(".#");
            //get distance between current location and destination location
            Location locationA = new Location("location A");

            locationA.setLatitude(lat);
            locationA.setLongitude(lng);

            Location locationB = new Location("location B");

            locationB.setLatitude(latTujuan);
            locationB.setLongitude(lngTujuan);

            // Straight-line metres divided by 1000 give km; this local float hides the distance
            // field.
            float distance = locationA.distanceTo(locationB) / 1000;
            distanceView.setText(df.format(distance) + " Km " + context.getString(R.string.from_current_location));
            distanceView2.setText(df.format(distance) + " Km away");
        }else if(calledFrom.equals("TripDetail")){
            // TripDetail uses the same markers, framing and route as the adapter branch, with no
            // distance text.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            lat = location.getLatitude();
            lng = location.getLongitude();
            MarkerOptions markerA = new MarkerOptions()
                    .position(new LatLng(lat, lng));
            mMap.addMarker(markerA).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
            builder.include(new LatLng(lat, lng));
            builder.include(new LatLng(latTujuan, lngTujuan));
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, CommonHandler.dpToPx(context, 40));

            LatLng position = new LatLng(latTujuan, lngTujuan);
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
            mMap.addMarker(new MarkerOptions().position(position));

            //draw polyline from direction google map
            GoogleDirection.withServerKey(context.getString(R.string.google_api_key))
                    .from(new LatLng(lat, lng))
                    .to(new LatLng(latTujuan, lngTujuan))
                    .avoid("ferries")
                    .avoid("tolls")
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            if(direction.isOK()) {
                                ArrayList<LatLng> directionPositionList = direction.getRouteList().get(0).getLegList().get(0).getDirectionPoint();
                                mMap.addPolyline(DirectionConverter.createPolyline(context, directionPositionList, 2, Color.RED));
                            }
                        }

                        @Override
                        public void onDirectionFailure(Throwable t) {
                        }
                    });
        }else if(calledFrom.equals("TripHistory")){
            // TripHistory frames the given trip start and end rather than the device fix and draws
            // no route.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            MarkerOptions markerA = new MarkerOptions()
                    .position(new LatLng(startLat, startLng));
            // The start gets the motor icon and the end the finish icon.
            mMap.addMarker(markerA).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_active));
            builder.include(new LatLng(startLat, startLng));
            builder.include(new LatLng(latTujuan, lngTujuan));
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, CommonHandler.dpToPx(context, 40));

            LatLng position = new LatLng(latTujuan, lngTujuan);
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
            mMap.addMarker(new MarkerOptions().position(position)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_ws));

            // Formats the caller's distance field, so 3.46 shows as 3.5.
            DecimalFormat df = new DecimalFormat(".#");
            // Either view may be null here, unlike in the adapter branch.
            if(distanceView != null) {
                distanceView.setText(df.format(distance) + " Km");
            }

            if(distanceView2 != null) {
                distanceView2.setText(df.format(distance) + " " + context.getString(R.string.from_current_location));
            }
        }else if(calledFrom.equals("Other")){
            // Other: same pin, camera and current-location window as HomeFragment, without the
            // bike window.
            currentobject.setLat(location.getLatitude());
            currentobject.setLng(location.getLongitude());
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (lastmarker != null) {
                lastmarker.remove();
            }
            lastmarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng));
            lastmarker.setTag("current");
            lastmarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));

            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentobject.getLat(), currentobject.getLng())));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentobject.getLat(), currentobject.getLng()), 12));
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = null;
                    // For any other tag v stays null, and with both adapter methods returning null
                    // Maps shows its default window.
                    if(marker.getTag().equals("current")){
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.infowindow_current_location, null);
                        TextView location = v.findViewById(R.id.location_info);


                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(context);

                        try {
                            addresses = geocoder.getFromLocation(currentobject.getLat(), currentobject.getLng(), 1);
                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea() == null ? "" : addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            location.setText(address + "\n" + city);

                        } catch (IOException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                    }

                    // Returning the view containing InfoWindow contents
                    return v;

                }
            });
        }
    }

    /**
     * Builds a high-accuracy request with a 10 s interval and 2 s fastest interval and asks the
     * settings client to check it; the returned task is not observed, and no updates are requested
     * here, so within this class fixes reach onLocationChanged through getLastLocation.
     */
    public void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        settingsClient.checkLocationSettings(locationSettingsRequest);
    }
}
