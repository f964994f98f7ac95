/*
 * Shows one bike's detail screen: the launching Intent's extras supply the bike's id, status,
 * coordinates, labels and engine state, which fill the header, a reverse-geocoded location line
 * and a map that is set up once location permission is held. Three tab views swap a fresh fragment
 * into R.id.container, starting with the trip fragment, and selectedTab records which tab is
 * showing. A scroll listener uses the public static paging fields to request further trip pages
 * from MyBikeTripFragment2 while the trip tab is shown. The options menu deletes the bike after a
 * confirmation dialog, and engine lock changes arrive through the MyBikeEngineInterface listener.
 */
package id.telkomsel.tbike.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.fragment.MyBikeOverviewFragment;
import id.telkomsel.tbike.fragment.MyBikeSettingsFragment;
import id.telkomsel.tbike.fragment.MyBikeTripFragment2;
import id.telkomsel.tbike.fragment.MySupportMapFragment;
import id.telkomsel.tbike.interfaces.MyBikeEngineInterface;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.service.CurrentLocation;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity2 extends BaseMapInterceptActivity implements View.OnClickListener, OnMapReadyCallback,
        MyBikeEngineInterface.OnBikeEngineChanged {

    /**
     * Next trip page number passed to getTripHistoryPagination; it starts at 1 and goes up by one
     * after each request. Being static, it keeps its value across instances of this activity.
     */
    public static int paging = 1;
    /**
     * Upper bound for scroll paging; this class only reads it, and while it is 0 no further page
     * is requested.
     */
    public static long maxPageCount = 0;
    /**
     * Set true when a page request is made and blocks more requests until it is false again; this
     * class never sets it back to false.
     */
    public static boolean pageWorking = false;

    private CurrentObject currentObject;
    private ImageView engineIcons;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private TextView labelEngineLock;
    private TextView labelLocation;
    private TextView labelStatus;
    private TextView labelVehicleBrand;
    private TextView labelVehicleName;
    private TextView labelVehicleNumber;
    MySupportMapFragment mapFragment;
    private GoogleMap mMap;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;

    private DefaultRetryPolicy policy;
    private SessionHandler session;

    private List<ImageView> tabIcons  = new ArrayList<>();
    private List<TextView> tabLabels  = new ArrayList<>();
    private List<View> tabBorders     = new ArrayList<>();
    private LinearLayout tabOverview;
    private LinearLayout tabSettings;
    private LinearLayout tabTrip;

    /**
     * Indexed by 0-based tab position in the same order as tabIcons: bike, trip, settings.
     */
    private int[] activeIcons   = {R.drawable.icon_tab_bike_red,
            R.drawable.icon_tab_trip_red,
            R.drawable.icon_tab_settings_red};

    private int[] deactiveIcons = {R.drawable.icon_tab_bike_grey,
            R.drawable.icon_tab_trip_grey,
            R.drawable.icon_tab_settings_grey};

    /**
     * Timeout in milliseconds and retry count used to build policy in onCreate.
     */
    private int API_TIME_OUT = 30000;
    private int DEFAULT_RETRY = 0;

    /**
     * These defaults are overwritten from the Intent extras in onCreate.
     */
    private int bike_id = 0;
    private int bike_status = 0;
    private int bike_on_off = 0;
    private Double currentBikeLat = 0.0;
    private Double currentBikeLng = 0.0;

    /**
     * Uses 1-based tab numbers (1 overview, 2 trip, 3 settings) and is 0 until onCreate sets it;
     * the scroll listener pages only when it is 2.
     */
    int selectedTab = 0;

    /**
     * Returns true only if fine location is already granted; otherwise it starts a permission
     * request and returns false, so onMapReady skips map setup even if the user then grants it.
     */
    private boolean checkPermissions() {
        boolean granted = false;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            requestPermissions();
        }
        return granted;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    /**
     * Only the given label's text and color change: 0 gives "Lock" in green, and any other value,
     * negatives included, gives "Unlock" in the accent color.
     */
    private void changeEngineIcon(int engineStatus, TextView label) {
        if (engineStatus == 0) {
            label.setText("Lock");
            label.setTextColor(ContextCompat.getColor(this, R.color.status_green));
        } else {
            label.setText("Unlock");
            label.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * Sends an asynchronous DELETE with bike_id appended to the path. A JSON "status" of true
     * shows a toast, opens HomeActivity and finishes this screen; false shows the server's
     * "message" in a dialog; a missing key or a body that is not JSON shows the unknown-error
     * dialog. Network and HTTP errors go to the shared DefaultResponseErrorListener.
     */
    private void deleteBike(){
        StringRequestAsJson request = new StringRequestAsJson(this, null, Request.Method.DELETE,
                "https://api.example:443/tbike/mobile_mytbike/delete/" + bike_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            Boolean status = responseObject.getBoolean("status");
                            if(status){
                                Toast.makeText(TripHistoryActivity2.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                                Intent resultIntent = new Intent(TripHistoryActivity2.this, HomeActivity.class);
                                startActivity(resultIntent);
                                finish();
                            }
                            else {
                                new DialogBuilder(TripHistoryActivity2.this, responseObject.getString("message")).show_and_dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            new DialogBuilder(TripHistoryActivity2.this, getString(R.string.unknown_error)).show_and_dismiss();
                        }
                    }
                },  DefaultResponseErrorListener.getInstance(getApplicationContext()));



        // Only queues the request; the listener above runs later, when the response arrives.
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * getExtras() must return a Bundle, so the launching Intent has to carry extras; missing keys
     * come back as 0, 0.0 or null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHandler(this);
        setContentView(R.layout.activity_trip_history);
        setLanguage(session.getLocale());
        setTitle(R.string.trip_history);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Registers this activity with the shared engine-status singleton so updates reach
        // onCurrentBikeEngineStatus.
        MyBikeEngineInterface.getmInstance().setListener(this);

        Bundle extras = getIntent().getExtras();
        bike_id = extras.getInt("bike_id");
        bike_status = extras.getInt("bike_status");
        currentBikeLat = extras.getDouble("bike_lat");
        currentBikeLng = extras.getDouble("bike_lng");
        bike_on_off = extras.getInt("bike_on_off");

        // 30000 ms timeout, no retries, default backoff multiplier.
        policy = new DefaultRetryPolicy(API_TIME_OUT, DEFAULT_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        currentObject = new CurrentObject();

        tabOverview = findViewById(R.id.tab_bike);
        tabTrip = findViewById(R.id.tab_trip);
        tabSettings = findViewById(R.id.tab_settings);
        // nsScroll is not declared in this class, so it comes from BaseMapInterceptActivity.
        nsScroll = findViewById(R.id.nsScroll);

        coordinatorLayout = findViewById(R.id.parent_container);

        // The order of these adds fixes the index used by enableTab, clearTabStyle, activeIcons
        // and deactiveIcons.
        tabIcons.add(findViewById(R.id.icon_tab_1));
        tabIcons.add(findViewById(R.id.icon_tab_2));
        tabIcons.add(findViewById(R.id.icon_tab_3));
        tabLabels.add(findViewById(R.id.text_tab_1));
        tabLabels.add(findViewById(R.id.text_tab_2));
        tabLabels.add(findViewById(R.id.text_tab_3));
        tabBorders.add(findViewById(R.id.border_tab_1));
        tabBorders.add(findViewById(R.id.border_tab_2));
        tabBorders.add(findViewById(R.id.border_tab_3));

        labelVehicleName = findViewById(R.id.vehicle_name);
        labelVehicleBrand = findViewById(R.id.vehicle_brand);
        labelVehicleNumber = findViewById(R.id.vehicle_number);
        labelStatus = findViewById(R.id.status);
        labelLocation = findViewById(R.id.text_location);

        engineIcons = findViewById(R.id.icon);

        labelEngineLock = findViewById(R.id.engine_lock_label);

        labelVehicleName.setText(extras.getString("bike_name"));
        labelVehicleBrand.setText(extras.getString("bike_brand"));
        labelVehicleNumber.setText(extras.getString("bike_number"));
        // A status of 0 shows the inactive text; any other value shows active.
        labelStatus.setText(bike_status == 0 ? getString(R.string.deactive) : getString(R.string.active));

        mapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup continues in onMapReady once the map is ready.
        mapFragment.getMapAsync(this);

        tabOverview.setOnClickListener(this);
        tabTrip.setOnClickListener(this);
        tabSettings.setOnClickListener(this);

        // The lookup runs synchronously and asks for one result; the label becomes "street, city",
        // so a null locality prints as "null". On IOException the error is only logged and the
        // label keeps its layout text.
        Geocoder geocoder = new Geocoder(this);
        try {
            List<Address> addresses = geocoder.getFromLocation(currentBikeLat, currentBikeLng, 1);
            if (addresses.size() > 0) {
                String street   = addresses.get(0).getAddressLine(0);
                String city     = addresses.get(0).getLocality();
                labelLocation.setText(street + ", " + city);
            }
            else
                labelLocation.setText(getString(R.string.unknown_location));

        } catch (IOException e) {
            Log.d("onCreate", "TripHistoryActivity:"+e.getMessage(), e);
        }

        fragmentManager = getSupportFragmentManager();

        // The trip tab is shown first, so selectedTab is set to 2 to match and paging can run
        // straight away.
        fragment = MyBikeTripFragment2.newInstance(bike_id);
        selectedTab = 2;
        fragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit();

        // Initial engine label comes from the "bike_on_off" extra; later changes come through the
        // listener.
        changeEngineIcon(bike_on_off, labelEngineLock);

        // Load the next page of the trip history when the trip tab is scrolled near its bottom
        nsScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires when the last child's bottom is less than 50 px below the visible bottom;
                // for example, bottom 2000, height 800 and scrollY 1160 give 40, so a page is
                // requested. With paging 1 and maxPageCount 3, pages 1 and 2 are requested and
                // then paging stops.
                if (selectedTab == 2 && maxPageCount != 0 && paging < maxPageCount && !pageWorking
                        && nsScroll.getChildAt(nsScroll.getChildCount() - 1).getBottom()
                        - (nsScroll.getHeight() + nsScroll.getScrollY()) < 50) {
                    // Set before the call so the burst of scroll events that follows does not
                    // request the same page again.
                    pageWorking = true;
                    MyBikeTripFragment2.getTripHistoryPagination(paging);
                    paging++;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Refreshes the inherited nsScroll reference before the base class resumes.
        nsScroll = findViewById(R.id.nsScroll);
        super.onResume();
    }

    @Override
    public void onCurrentBikeEngineStatus(int engine_status) {
        // Only 0 and 1 update the label; any other status leaves it as it was.
        switch (engine_status) {
            case 0:
                changeEngineIcon(0, labelEngineLock);
                break;
            case 1:
                changeEngineIcon(1, labelEngineLock);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The map is handed to currentObject and the location helper only when permission is
        // already held, with the bike's coordinates and the "TripDetail" tag.
        if(checkPermissions()) {
            currentObject.setMap(mMap);
            new CurrentLocation(this, currentObject, "TripDetail", currentBikeLat, currentBikeLng).getLastLocation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bike_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing does not return here; since the home id differs from the delete id, the call
        // falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.action_delete_bike) {
            // The Callable runs deleteBike only when the delete button is pressed; cancel has no
            // callback.
            new DialogBuilder(this, getString(R.string.are_you_sure), getString(R.string.delete_bike_confirm))
                    .show_styled_dualbutton_horizontal(getString(R.string.delete), new Callable<Void>() {
                        @Override
                        public Void call() {
                            deleteBike();
                            return null;
                        }
                    }, getString(R.string.cancel), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * position is 0-based, one less than the tab number used by onTabSelectListener.
     */
    private void enableTab(int position) {
        tabIcons.get(position).setImageResource(activeIcons[position]);
        tabLabels.get(position).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        tabBorders.get(position).setVisibility(View.VISIBLE);
    }

    /**
     * Resets all tabs to grey icons and text with hidden borders before one is enabled again.
     */
    private void clearTabStyle() {
        for (int i=0; i < tabLabels.size(); i++) {
            tabIcons.get(i).setImageResource(deactiveIcons[i]);
            tabLabels.get(i).setTextColor(ContextCompat.getColor(this, R.color.dark_grey_3));
            tabBorders.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a 1-based tab number, enables the style at tab minus one and builds a new fragment for
     * that tab; onClick passes only 1 to 3.
     */
    private void onTabSelectListener(int tab) {
        clearTabStyle();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (tab) {
            case 1:
                enableTab(0);
                fragment = MyBikeOverviewFragment.Companion.newInstance(bike_id);
                break;

            case 2:
                enableTab(1);
                fragment = MyBikeTripFragment2.newInstance(bike_id);
                break;

            case 3:
                enableTab(2);
                fragment = MyBikeSettingsFragment.Companion.newInstance(bike_id);
                break;
        }

        // replace removes whatever fragment was in the container, so choosing the same tab again
        // loads a fresh instance.
        transaction.replace(R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // selectedTab is set before the swap so scroll paging stays on only for the trip tab.
        switch (v.getId()) {
            case R.id.tab_bike:
                selectedTab = 1;
                onTabSelectListener(1);
                break;
            case R.id.tab_trip:
                selectedTab = 2;
                onTabSelectListener(2);
                break;
            case R.id.tab_settings:
                selectedTab = 3;
                onTabSelectListener(3);
                break;
        }
    }
}
