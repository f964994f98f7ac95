/*
 * Shows a map of the device location and nearby points of interest, with a grid of categories that
 * filter them and a place search that reloads them around another point. onCreateView binds views
 * and asks for the map; onMapReady checks location permission and starts CurrentLocation, whose
 * fix arrives in onCurrentLocationAvailable. The first fix centres the camera and calls
 * requestNearMe, which replaces nearbyPois from the server and redraws markers through
 * drawMarkerNearBy. Category taps filter nearbyPois in memory into categoryPois, while
 * autocomplete results come back through onActivityResult. changeFirstCategoryContent fills the
 * card for the first place and asks the Distance Matrix service for distance and travel time. The
 * flags selectedCategoryId, categorySearchActive, placeSearchActive and hasNearbyPlaces decide
 * what the clear button resets and what the place list screen receives.
 */
package id.telkomsel.tbike.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.ExplorePlaceList;
import id.telkomsel.tbike.activity.NavigateActivity;
import id.telkomsel.tbike.activity.PromoDetailActivity;
import id.telkomsel.tbike.adapter.ExploreAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.interfaces.CurrcentLocationInterface;
import id.telkomsel.tbike.interfaces.SelectedTabInterface;
import id.telkomsel.tbike.model.ExploreCategory;
import id.telkomsel.tbike.model.POI;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.object.CurrentObject;
import id.telkomsel.tbike.service.CurrentLocation;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.utility.ActivityResultBus;
import id.telkomsel.tbike.utility.ActivityResultEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles view clicks, the map-ready callback, location fixes and tab changes; each
 * of these listeners is registered in onCreateView or onMapReady.
 */
public class ExploreFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
        CurrcentLocationInterface.OnGetLocationListener, SelectedTabInterface.OnTabChange {
    CurrentObject currentObject;
    SessionHandler sessionHandler;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    /**
     * Until the first fix these hold 0, so moveCamera and requestGoogleMatrix would use the point
     * 0,0.
     */
    double currentLat = 0;
    double currentLng = 0;
    /**
     * Set by changeFirstCategoryContent and read when the place card is clicked to start
     * navigation.
     */
    double destLat = 0;
    double destLng = 0;
    String destName = "";
    /**
     * Holds only the point-of-interest markers; the device pin lives in currentLocationMarker, so
     * clearMarkers never removes it.
     */
    List<Marker> markers;
    /**
     * nearbyPois is replaced whole by each nearby response; categoryPois is the subset whose
     * category id matches selectedCategoryId, rebuilt by drawMarkerNearBy.
     */
    List<POI> nearbyPois;
    List<POI> categoryPois;
    Marker currentLocationMarker;
    LatLng currentLatLng;
    /**
     * Set when an autocomplete place is chosen; the near-you title click sends it as the list
     * centre while placeSearchActive is true.
     */
    LatLng searchLatLng;


    /**
     * 0 means no category is selected; onActivityResult uses this to choose a filtered or
     * unfiltered reload.
     */
    Long selectedCategoryId = 0l;
    String selectedCategoryName="";

    /**
     * categorySearchActive is set by a grid tap and placeSearchActive by an autocomplete result;
     * the rlAction click reads both to decide what to reset.
     */
    boolean categorySearchActive = false;
    boolean placeSearchActive = false;
    /**
     * Gates the near-you title click, so the list screen opens only when the last result had
     * places.
     */
    boolean hasNearbyPlaces = false;


    /**
     * While false, the next location fix centres the camera and loads nearby places, then sets it;
     * onCurrentTabPosition clears it again.
     */
    boolean initialCameraDone = false;

    @BindView(R.id.rlAction)
    RelativeLayout rlAction;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_near_you)
    TextView tvNearYou;
    @BindView(R.id.tv_no_near)
    TextView tvNoNear;
    @BindView(R.id.category_container)
    GridView containerCategory;
    @BindView(R.id.container_near_you)
    LinearLayout containerNearYou;
    @BindView(R.id.container_place)
    RelativeLayout containerPlace;
    @BindView(R.id.container_promo)
    LinearLayout containerPromo;
    @BindView(R.id.container_title_near)
    RelativeLayout containerTitleNear;
    @BindView(R.id.tv_time_calc)
    TextView tvTimeCalc;
    @BindView(R.id.tv_time_open)
    TextView tvTimeOpen;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_placename)
    TextView tvPlacename;
    @BindView(R.id.tv_promo_teaser)
    TextView tvPromoTeaser;
    @BindView(R.id.pb_near)
    ProgressBar pbNear;
    @BindView(R.id.map_center)
    ImageView mapCenter;
    @BindView(R.id.map_type)
    ImageView mapType;

    ExploreAdapter categoryAdapter;
    List<ExploreCategory> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment with the tab interface so onCurrentTabPosition can reload
        // categories when its tab is selected.
        SelectedTabInterface.getmInstance().setListener(this);
        // These lists are created before the map is requested, because clearMarkers and the
        // response callbacks iterate them as soon as the map or a response arrives.
        nearbyPois = new ArrayList<>();
        categoryPois = new ArrayList<>();
        markers = new ArrayList<>();

        sessionHandler = new SessionHandler(getContext());

        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        currentObject = new CurrentObject();
        ButterKnife.bind(this, view);
        // The map is a child fragment of the inflated layout; getMapAsync calls onMapReady later,
        // where location setup begins.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // The grid starts empty and fills only when a loadCategory response arrives.
        categories = new ArrayList<>();
        categoryAdapter = new ExploreAdapter(getContext(), categories);
        containerCategory.setAdapter(categoryAdapter);
        containerCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category tap sends no request: it shows the close icon so rlAction can clear
                // the filter, puts the name in the hint, and filters the places already in
                // nearbyPois.
                ExploreCategory  exploreCategory = (ExploreCategory) categoryAdapter.getItem(position);
                categorySearchActive = true;
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_close_red_24, 0);
                etSearch.setHint(exploreCategory.getName());
                // The id is narrowed with intValue and then widened back to long as the parameter.
                changePOICategory(exploreCategory.getId().intValue(), exploreCategory.getName());
            }
        });

        mapCenter.setOnClickListener(this);
        mapType.setOnClickListener(this);
        containerTitleNear.setOnClickListener(this);
        rlAction.setOnClickListener(this);

        containerPlace.setOnClickListener(this);
        containerPromo.setOnClickListener(this);


        etSearch.setOnClickListener(this);

        return view;
    }

    /**
     * Rebuilds the map and panel for one category from nearbyPois in memory: old markers go, only
     * that category's markers are drawn, the grid is swapped for the near-you panel, and either
     * the first place's card or a no-places message naming the category is shown.
     */
    public void changePOICategory(long categoryId, String category){
        tvNearYou.setText(getString(R.string.near_you));
        containerPlace.setVisibility(View.GONE);
        selectedCategoryId = categoryId;
        selectedCategoryName = category;
        categoryPois.clear();
        clearMarkers();
        filterPOICategory(categoryId);
        // With isChange false this call is what fills categoryPois, which the size check below
        // reads.
        drawMarkerNearBy(false, categoryId);
        containerPlace.setVisibility(View.VISIBLE);

        containerCategory.setVisibility(View.GONE);
        containerNearYou.setVisibility(View.VISIBLE);
        if(categoryPois.size() > 0){
            tvNoNear.setVisibility(View.GONE);
            containerPlace.setVisibility(View.VISIBLE);
            containerPromo.setVisibility(View.VISIBLE);
            // changeFirstCategoryContent(false) reads categoryPois.get(0), so it is only called
            // when that list is not empty.
            changeFirstCategoryContent(false);
           hasNearbyPlaces = true;
        } else {
            tvNoNear.setVisibility(View.VISIBLE);
            containerPlace.setVisibility(View.GONE);
            containerPromo.setVisibility(View.GONE);
            tvNoNear.setText(String.format(getString(R.string.no_near_by), selectedCategoryName));
            hasNearbyPlaces = false;
        }

    }

    /**
     * Removes every point-of-interest marker from the map and forgets it, so a new set can be
     * drawn without duplicates.
     */
    public void clearMarkers(){
        for(Marker marker : markers){
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Fills the place card from the first entry of nearbyPois when isSearch is true, else of
     * categoryPois; the caller must ensure that list is non-empty, since get(0) on an empty list
     * throws IndexOutOfBoundsException. It also stores the navigation target and starts the
     * distance request, whose text arrives later.
     */
    public void changeFirstCategoryContent(boolean isSearch){
        POI poi;
       if(isSearch){
            poi = nearbyPois.get(0);
        } else {
            poi = categoryPois.get(0);
        }

 pbNear.setVisibility(View.GONE);
        containerPlace.setVisibility(View.VISIBLE);
        tvPlacename.setText(poi.getName());

        // The promo row appears only when the place has a promo, and its click listener is bound
        // again on each call, so it always opens the promo of the place currently on the card.
        if(poi.getPromo() != null) {
            containerPromo.setVisibility(View.VISIBLE);
            // The teaser is the place's about text followed by an HTML font tag, so it is parsed
            // with Html.fromHtml: the two-argument form on Android N and later, the one-argument
            // form before.
            String teaser = poi.getAbout() + "<font color='#E21F27'> See Detail > </font>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvPromoTeaser.setText(Html.fromHtml(teaser, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
            } else {
                tvPromoTeaser.setText(Html.fromHtml(teaser), TextView.BufferType.SPANNABLE);
            }

            POI finalPoi = poi;
            containerPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PromoDetailActivity.class);
                    intent.putExtra("promoImage", finalPoi.getPromo().getImg());
                    intent.putExtra("promoDate", finalPoi.getPromo().getCreatedDate());
                    intent.putExtra("promoTitle", finalPoi.getPromo().getTitle());
                    intent.putExtra("promoDesc", finalPoi.getPromo().getDesc());
                    getActivity().startActivity(intent);
                }
            });

        } else {
            containerPromo.setVisibility(View.GONE);
        }

        // These three fields are what the container_place click sends to NavigateActivity.
        destLat = poi.getLatitude();
        destLng = poi.getLongitude();
        destName = poi.getName();
        tvAddress.setText(poi.getAddress());


        // Each value gets a leading zero and keeps its last two characters: hour 9 gives "09" and
        // hour 21 gives "021" then "21"; with minute 5 the result is "09.05".
        String hour = "0"+poi.getClosedHour();
        String min = "0"+poi.getClosedMinute();
        String end = hour.substring(hour.length() - 2,hour.length())+"."+min.substring(min.length() - 2, min.length());
        tvTimeOpen.setText(getString(R.string.open_until)+" "+end);



        // Distance is measured from the device's own coordinates, not from a searched place, to
        // this place; the two text views are filled when the response arrives.
        LatLng poiLatLng = new LatLng(poi.getLatitude(), poi.getLongitude());
        requestGoogleMatrix(new LatLng(currentLat, currentLng), poiLatLng, tvDistance, tvTimeCalc);
    }

    /**
     * POSTs a coordinate and, on success, replaces nearbyPois and redraws markers: all places when
     * isChange is true, else only those of selectedCategoryId. When isSearch is false only the
     * markers change; when true the card or a no-places message with the search text is shown too.
     */
    private void requestNearMe(LatLng location, final boolean isChange, boolean isSearch){
        // Before the first fix there is nothing to load around; that fix loads the places.
        if (location == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", location.latitude);
            jsonObject.put("longitude", location.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestAsJson stringRequestAsJson = new StringRequestAsJson(getContext(), jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/poi/place/nearby", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Log.d("LOAD_NEAR_BY", "onResponse: "+string);
                RequestResponse response = null;
                try {
                    // getData() is turned back into JSON and parsed again with a TypeToken so that
                    // its elements become POI objects.
                    response = new Gson().fromJson(string, RequestResponse.class);
                    if(response.isStatus()) {
                        Type poiType = new TypeToken<ArrayList<POI>>(){}.getType();
                        nearbyPois = new Gson().fromJson(new Gson().toJson(response.getData()), poiType);
                        // Old markers are cleared before drawing so markers from an earlier
                        // response do not remain.
                        clearMarkers();
                        drawMarkerNearBy(isChange, selectedCategoryId);

                        if(isSearch) {


                            // With a category set (isChange false) the card shows the filtered places.
                            if((isChange ? nearbyPois : categoryPois).size() > 0) {
                                hasNearbyPlaces = true;
                                changeFirstCategoryContent(isChange);
                                containerPlace.setVisibility(View.VISIBLE);
                                tvNoNear.setVisibility(View.GONE);
                            } else {
                                hasNearbyPlaces = false;
                                containerPlace.setVisibility(View.GONE);
                                tvNoNear.setVisibility(View.VISIBLE);
                                tvNoNear.setText(String.format(getString(R.string.no_places_near), etSearch.getText().toString()));
                            }

                            // After a search the grid is hidden and the near-you panel shown,
                            // whether or not places were found.
                            containerCategory.setVisibility(View.GONE);
                            containerNearYou.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // On a false status the server message is toasted, and nearbyPois and the
                        // markers stay as they were.
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, DefaultResponseErrorListener.getInstance(getContext()));
        // 30-second timeout, three retries and the default backoff multiplier, the same policy
        // used by the other two requests.
        stringRequestAsJson.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        TbikeRequestQueue.getInstance(getContext()).addToRequestQueue(stringRequestAsJson);
    }

    /**
     * Returns a new list of the places whose category id equals idCategory; nearbyPois itself is
     * not changed.
     */
    private List<POI> filterPOICategory(long idCategory){
        List<POI> pois = new ArrayList<>();
        for(POI poi : nearbyPois){
            if(poi.getPoiCategory().getId().longValue() == idCategory){
                pois.add(poi);
            }
        }

        return pois;
    }

    /**
     * POSTs an empty JSON body; on success the category list is replaced, handed to the adapter
     * and the grid refreshed. onCurrentTabPosition calls it each time position 2 is selected.
     */
    public void loadCategory(){
        JSONObject object = new JSONObject();
        StringRequestAsJson stringRequestAsJson = new StringRequestAsJson(getContext(), object, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/poi/category/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Log.d("LOAD_CATEGORY_EXPLORE", "onResponse: "+string);
                RequestResponse response = null;
                try {
                    response = new Gson().fromJson(string, RequestResponse.class);
                    if(response.isStatus()) {
                        Type explorecategoryType = new TypeToken<ArrayList<ExploreCategory>>(){}.getType();
                        categories = new Gson().fromJson(new Gson().toJson(response.getData()), explorecategoryType);
                        categoryAdapter.setListCategory(categories);
                        categoryAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, DefaultResponseErrorListener.getInstance(getContext()));
        stringRequestAsJson.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        TbikeRequestQueue.getInstance(getContext()).addToRequestQueue(stringRequestAsJson);
    }

    /**
     * Checks fine location only; when it is not granted it asks for it and returns false, so
     * onMapReady skips location setup on that call.
     */
    private boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }

    private void requestPermissions() {
        // The request is made through the activity, so the answer goes to the activity's
        // permission callback rather than to this fragment.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                0);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // clear empties the map of any earlier markers. The map is given to currentObject before
        // CurrentLocation is built, and this fragment is set as location listener before
        // getLastLocation, so the fix can reach onCurrentLocationAvailable.
        this.googleMap = googleMap;
        this.googleMap.clear();
        if(checkPermissions()) {
            currentObject.setMap(googleMap);

            CurrentLocation currentLocation = new CurrentLocation(getContext(), currentObject, ExploreFragment.class.getSimpleName());
            CurrcentLocationInterface.getInstance().setListener(this);
            currentLocation.getLastLocation();

        }
    }


    /**
     * A marker tagged "current" shows its info window; any other marker's tag is cast to POI and
     * opens navigation to it. Returning true consumes the click, so the map's default centring and
     * info window do not run.
     */
    public void initMarkerClick(){
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(marker.getTag().equals("current")) {
                    marker.showInfoWindow();
                } else {
                    POI poi = (POI)marker.getTag();
                    Intent navigate = new Intent(getActivity(), NavigateActivity.class);
                    navigate.putExtra("destLat", poi.getLatitude());
                    navigate.putExtra("destLng", poi.getLongitude());
                    navigate.putExtra("destName", poi.getName());
                    startActivity(navigate);
                }
                return true;
            }
        });
    }

    /**
     * Draws a marker for every place in nearbyPois when isChange is true, or rebuilds categoryPois
     * for categoryId and draws those. Each marker is tagged with its POI, shown first with the
     * default icon, then given its category icon once it downloads.
     */
    private void drawMarkerNearBy(boolean isChange, long categoryId){
        final List<POI> pois;
        if(isChange) {
            pois = nearbyPois;
        } else {
            categoryPois = filterPOICategory(categoryId);
            pois = categoryPois;
        }


        for(POI poi : pois){
            final LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
            final Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
            marker.setTag(poi);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_default_circle_red_small));
            markers.add(marker);
            // The icon address is the resources base followed by the place category's icon path.
            final String imageUrl = "https://api.example:443/tbike/resources/" +poi.getPoiCategory().getIcon();

            requestMarkerImage(marker, imageUrl);


        }

        initMarkerClick();
    }

    /**
     * Glide's get() blocks until the bitmap is ready, so it runs on a new thread; on a failed load
     * Glide delivers the error drawable instead. The icon is applied back on the UI thread, where
     * map markers must be changed.
     */
    private void requestMarkerImage(final Marker marker, final String url){
        // Taken now: once the user leaves the screen, getActivity() is null on the worker thread.
        final Activity activity = getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Glide.with(getContext()).load(url)
                            .asBitmap()
                            .error(R.drawable.img_default_circle_red_small)
                            .into(-1, -1).get();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Errors while applying the icon are logged rather than thrown on
                                // the UI thread.
                                if (googleMap != null && marker != null)
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("MARKER_ERROR", e.getMessage());
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Centres the map at zoom 17 on the last coordinates received from the location service.
     */
    private void moveCamera(){
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLat,currentLng),17f);
        googleMap.animateCamera(location);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4090 is the request code used when the search field opens the autocomplete screen; that
        // screen is started from the activity, and the bus subscriber below forwards results
        // posted on ActivityResultBus to this method.
        if(requestCode == 4090){
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                etSearch.setText(place.getName());

                CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 17f);
                googleMap.animateCamera(camera);

                // A selected category stays in force during a place search, so the reload is
                // filtered (isChange false); without one every place is shown. Both calls pass
                // isSearch true so the card is refreshed.
                if(selectedCategoryId != 0l) {
                    requestNearMe(place.getLatLng(), false, true);
                } else {
                    requestNearMe(place.getLatLng(), true, true);
                }

                placeSearchActive = true;
                tvNearYou.setText(getString(R.string.near)+" "+place.getName());
                containerCategory.setVisibility(View.GONE);
                containerPlace.setVisibility(View.VISIBLE);

               searchLatLng = place.getLatLng();

                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_close_red_24, 0);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                Log.i("ERROR_PLACE", status.getStatusMessage());

            }
        }

    }



    @Override
    public void onClick(View view) {
        // Handles every clickable view of the fragment, chosen by view id.
        if(view.getId() == R.id.map_center) {
            moveCamera();
        } else if(view.getId() == R.id.map_type) {
            // Toggles between normal and hybrid; any other map type switches to normal.
            if(googleMap.getMapType() == googleMap.MAP_TYPE_NORMAL){
                googleMap.setMapType(googleMap.MAP_TYPE_HYBRID);
            } else {
                googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
            }

        } else if(view.getId() == R.id.container_title_near){
            // A place search sends the search text and search point as the list centre; otherwise
            // the category name and the device coordinates are sent. The device coordinates are
            // always sent as well.
            if(hasNearbyPlaces) {
                Intent intent = new Intent(getActivity(), ExplorePlaceList.class);
                if (placeSearchActive) {
                    intent.putExtra("poiCategoryName", etSearch.getText().toString());
                    intent.putExtra("poiCategoryId", selectedCategoryId);
                    intent.putExtra("currentLat", searchLatLng.latitude);
                    intent.putExtra("currentLng", searchLatLng.longitude);
                    intent.putExtra("currentMyLat", currentLat);
                    intent.putExtra("currentMyLng", currentLng);
                    intent.putExtra("isSearch", true);
                } else {
                    intent.putExtra("poiCategoryName", selectedCategoryName);
                    intent.putExtra("poiCategoryId", selectedCategoryId);
                    intent.putExtra("currentLat", currentLat);
                    intent.putExtra("currentLng", currentLng);
                    intent.putExtra("currentMyLat", currentLat);
                    intent.putExtra("currentMyLng", currentLng);
                    intent.putExtra("isSearch", false);
                }

                startActivity(intent);
                // Replaces the default transition with a slide for the list screen.
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        } else if(view.getId() == R.id.rlAction) {
            // Clearing a place search takes precedence and drops the category with it, as the
            // grid shows none. Either way, the grid returns and nearby places reload around the
            // device location.
            if(categorySearchActive && !placeSearchActive){
                etSearch.setHint(getString(R.string.search_location));
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_search_red_24, 0);
                containerNearYou.setVisibility(View.GONE);
                containerCategory.setVisibility(View.VISIBLE);
                selectedCategoryId = 0l;
                selectedCategoryName="";
                categorySearchActive = false;


                requestNearMe(currentLatLng, true, false);
            } else if(placeSearchActive){
                placeSearchActive = false;
                selectedCategoryId = 0l;
                selectedCategoryName="";
                categorySearchActive = false;
                tvNearYou.setText(getString(R.string.near_you));
                etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_search_red_24, 0);
                etSearch.setHint(getString(R.string.search_location));
                etSearch.setText("");
                containerNearYou.setVisibility(View.GONE);
                containerCategory.setVisibility(View.VISIBLE);

                requestNearMe(currentLatLng, true, false);
            }
        } else if(view.getId() == R.id.container_place){
            // Navigates to the place on the card; before any card has been filled the target is
            // 0,0 with an empty name.
            Intent navigate = new Intent(getContext(), NavigateActivity.class);
            navigate.putExtra("destLat", destLat);
            navigate.putExtra("destLng", destLng);
            navigate.putExtra("destName", destName);

            getContext().startActivity(navigate);
        } else if(view.getId() == R.id.et_search) {
            try {
                // Opens the full-screen autocomplete picker. If Play services need repair or are
                // missing, the exception is only printed and the tap does nothing.
                Intent intent =
                        new PlaceAutocomplete.IntentBuilder
                                (PlaceAutocomplete.MODE_FULLSCREEN).build(getActivity());
                getActivity().startActivityForResult(intent, 4090);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a Distance Matrix GET with origin and destination as "lat,lng" and the session locale
     * as language. On status OK the first element's distance and duration texts go into the given
     * views; any other status shows "N/A" in both.
     */
    public void requestGoogleMatrix(LatLng origin, LatLng dest, final TextView distance, final TextView time){
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=%s&destinations=%s&key=YOUR_API_KEY&language=%s";

        url = String.format(url, origin.latitude+","+origin.longitude,
                dest.latitude+","+dest.longitude,
                sessionHandler.getLocale());

        // A GET carries no body, so null is passed as the JSON object.
        StringRequestAsJson stringRequestAsJson = new StringRequestAsJson(getActivity(), null, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MATRIX_RESPONSE", "onResponse: "+response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if(status.equals("OK")) {

                        // If the element has no distance or duration, getJSONObject throws, the
                        // catch below prints it, and both views keep their earlier text.
                        JSONObject data = object.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
                        JSONObject distance_json = data.getJSONObject("distance");
                        JSONObject duration_json = data.getJSONObject("duration");

                        distance.setText(distance_json.getString("text"));
                        // Duration words are shortened: "2 hours 15 mins" becomes "2 h 15 m" and
                        // "1 jam 5 menit" becomes "1 j 5 m".
                        time.setText(duration_json.getString("text").replace("hours", "h").replace("mins", "m").replace("jam", "j").replace("menit", "m"));
                    } else {
                        distance.setText("N/A");
                        time.setText("N/A");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, DefaultResponseErrorListener.getInstance(getActivity()));
        stringRequestAsJson.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        TbikeRequestQueue.getInstance(getActivity()).addToRequestQueue(stringRequestAsJson);

    }

    /**
     * Called on each location fix. It stores the coordinates and replaces the pin marker, tagged
     * "current", so that only one pin exists; only the first fix after initialCameraDone is
     * cleared centres the map and loads nearby places. The info window adapter is set again on
     * every call.
     */
    @Override
    public void onCurrentLocationAvailable(double lat, double lng) {
        Log.d("EXPLORE_FRAGMENT_LOC", "ON CURRENT LOCATION UPDATED CALLED");
        currentLat = lat;
        currentLng = lng;

        currentLatLng = new LatLng(currentLat, currentLng);

        if (currentLocationMarker != null) {
            currentLocationMarker.remove();
        }

        if (googleMap != null) {
            currentLocationMarker = googleMap.addMarker(new MarkerOptions().position(currentLatLng));
            currentLocationMarker.setTag("current");
            currentLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
        }


        // Later fixes move the pin only, so the camera does not jump back and the places are not
        // fetched again.
        if(!initialCameraDone){
            moveCamera();
            requestNearMe(currentLatLng, true, false);
            initialCameraDone = true;
        }

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and fills it with getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // The pin's window reverse-geocodes the current coordinates on the spot and shows
                // the first address line and city. If that fails, or the list is empty, the
                // inflated layout is shown without that text. Any other marker gets an empty view
                // and its window is hidden.
                View view = new View(getContext());
                if (marker.getTag().equals("current")) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.infowindow_current_location, null);
                    TextView tv = view.findViewById(R.id.location_info);
                    Geocoder geocoder = new Geocoder(getContext());
                    try {

                        List<Address> list = geocoder.getFromLocation(currentLat,currentLng,1);

                        String address = list.get(0).getAddressLine(0);
                        String city = list.get(0).getLocality();
                        String state = list.get(0).getAdminArea() != null ? list.get(0).getAdminArea() : "";
                        String countryName = list.get(0).getCountryName();

                        tv.setText(address+"\n"+city);

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    view.setVisibility(View.VISIBLE);
                } else {
                    marker.hideInfoWindow();
                }
                return view;
            }
        });
    }

    @Override
    public void onCurrentTabPosition(int position) {
        // Selecting position 2 resets the search field, clears initialCameraDone so the next fix
        // centres the map and reloads nearby places, and requests the categories.
        if(position == 2){
            etSearch.setHint(getString(R.string.search_location));
            etSearch.setText("");
            initialCameraDone = false;
            loadCategory();
        }
    }

    // Forwards activity results posted on the bus to this fragment
    private Object mActivityResultSubscriber = new Object() {
        // Otto calls this for each ActivityResultEvent posted while the subscriber is registered.
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();

            onActivityResult(requestCode, resultCode, data);
        }
    };
    /**
     * The subscriber is registered in onStart and removed in onStop, so results posted while the
     * fragment is stopped never reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }
    
}
