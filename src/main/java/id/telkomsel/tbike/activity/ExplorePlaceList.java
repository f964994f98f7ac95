/*
 * Reads the list's centre, the device position, the category filter and title hints from the
 * launching intent, sets the title, then posts the centre to the nearby-places endpoint. The reply
 * is parsed into POI objects and narrowed to the chosen category by filterPOICategory. It is then
 * shown through ExplorePlaceAdapter, which also gets the device position for distances.
 * poiCategoryId and myLatLng live in fields because the asynchronous response handler reads them
 * later. Leaving by back or by the up arrow both go through close().
 */
package id.telkomsel.tbike.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.adapter.ExplorePlaceAdapter;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.model.POI;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full list of the places near a point, opened from the Explore tab. Extras: poiCategoryName
 * (category name or searched place name, may be empty), poiCategoryId (Long, 0 = all categories),
 * currentLat/currentLng (centre of the list), currentMyLat/currentMyLng (the device, for the
 * distances) and isSearch (the centre is a searched place).
 */
public class ExplorePlaceList extends AppCompatActivity {

    private RecyclerView recyclerPlaces;
    private ProgressBar pbLoading;
    private TextView tvEmpty;

    private long poiCategoryId;
    private LatLng myLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_place_list);

        String poiCategoryName = getIntent().getStringExtra("poiCategoryName");
        poiCategoryId = getIntent().getLongExtra("poiCategoryId", 0);
        // Missing coordinate extras default to 0, so without them the request is centred on
        // latitude 0, longitude 0.
        double currentLat = getIntent().getDoubleExtra("currentLat", 0);
        double currentLng = getIntent().getDoubleExtra("currentLng", 0);
        myLatLng = new LatLng(getIntent().getDoubleExtra("currentMyLat", 0),
                getIntent().getDoubleExtra("currentMyLng", 0));
        boolean isSearch = getIntent().getBooleanExtra("isSearch", false);

        // Title choice: a missing or empty name gives the generic "near you" title. A name with
        // isSearch is formatted into place_list_near_place. Otherwise the name itself, a category,
        // becomes the title.
        if (poiCategoryName == null || poiCategoryName.isEmpty()) {
            setTitle(R.string.place_list_near_you);
        } else if (isSearch) {
            setTitle(getString(R.string.place_list_near_place, poiCategoryName));
        } else {
            setTitle(poiCategoryName);
        }
        CommonHandler.setUpBackToolbar(this);

        recyclerPlaces = findViewById(R.id.recycler_places);
        pbLoading = findViewById(R.id.pb_loading);
        tvEmpty = findViewById(R.id.tv_empty);
        recyclerPlaces.setLayoutManager(new LinearLayoutManager(this));

        requestNearby(new LatLng(currentLat, currentLng));
    }

    private void requestNearby(LatLng location) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", location.latitude);
            jsonObject.put("longitude", location.longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner is shown before queuing and hidden first thing in both callbacks, so it goes
        // away even when parsing fails below.
        pbLoading.setVisibility(View.VISIBLE);
        StringRequestAsJson request = new StringRequestAsJson(this, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/poi/place/nearby", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Log.d("LOAD_PLACE_LIST", "onResponse: " + string);
                pbLoading.setVisibility(View.GONE);
                try {
                    RequestResponse response = new Gson().fromJson(string, RequestResponse.class);
                    if (response.isStatus()) {
                        // The data field is serialized back to JSON and parsed again with the
                        // ArrayList<POI> type token, so the list elements come out as POI objects.
                        Type poiType = new TypeToken<ArrayList<POI>>(){}.getType();
                        List<POI> pois = new Gson().fromJson(new Gson().toJson(response.getData()), poiType);
                        showPlaces(filterPOICategory(pois));
                    } else {
                        // A false status leaves the list as it was and shows the server's message
                        // as a toast.
                        Toast.makeText(ExplorePlaceList.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse error is only logged; the list and the empty view stay unchanged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbLoading.setVisibility(View.GONE);
                DefaultResponseErrorListener.getInstance(ExplorePlaceList.this).onErrorResponse(error);
            }
        });
        // 30-second timeout with up to 3 retries; with Volley's default backoff multiplier each
        // retry allows more time than the one before.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Keeps the places of the selected category; with no category (0) all places stay.
     */
    private List<POI> filterPOICategory(List<POI> pois) {
        if (poiCategoryId == 0) {
            return pois;
        }
        List<POI> filtered = new ArrayList<>();
        for (POI poi : pois) {
            // Ids are compared as long values; e.g. with category 3 and places of categories 3, 5
            // and 3, two places stay.
            if (poi.getPoiCategory().getId().longValue() == poiCategoryId) {
                filtered.add(poi);
            }
        }
        return filtered;
    }

    private void showPlaces(List<POI> pois) {
        // A new adapter is set for each reply; the empty text appears whenever the filtered list
        // has no places, even if the server sent some.
        recyclerPlaces.setAdapter(new ExplorePlaceAdapter(this, pois, myLatLng));
        tvEmpty.setVisibility(pois.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes with the list sliding back down, the reverse of how it opened.
     */
    private void close() {
        finish();
        // Enter animation 0 leaves the screen underneath unanimated while this one slides out.
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        // Overridden so the back key gets the same slide-down exit as the up arrow.
        close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
