/*
 * Lists the geofences of one bike, whose id arrives as the "bike_id" intent extra. onCreate sets
 * up the toolbar and a RecyclerView whose adapter shares the geoFenceObjects list. getGeoFenceData
 * then posts the id, parses each fence and its polygon into objects, appends them and refreshes
 * the adapter, or shows the server's message in a dialog when status is false. The add menu item
 * opens GeoFenceCreateActivity in create mode for the same bike. The list itself is fetched only
 * from onCreate.
 */
package id.telkomsel.tbike.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.GeoFenceAdapter;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.GeoFenceObject;
import id.telkomsel.tbike.object.LatLngObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceActivity extends AppCompatActivity {

    private GeoFenceAdapter adapter;
    private RecyclerView recycler;
    /**
     * This activity owns the list and GeoFenceAdapter reads it. Only the response listener in
     * getGeoFenceData adds to it.
     */
    private List<GeoFenceObject> geoFenceObjects = new ArrayList<>();
    /**
     * The id is sent with the list request and passed on to the create screen.
     */
    private int bike_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_geo_fence);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setTitle(R.string.title_activity_geo_fence);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        Bundle extras = getIntent().getExtras();
        // getExtras must not be null here. If the "bike_id" key is missing, Bundle.getInt gives 0.
        bike_id = extras.getInt("bike_id");

        recycler = findViewById(R.id.geo_fence_recycler);
        adapter = new GeoFenceAdapter(this, geoFenceObjects);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler.setLayoutManager(llm);
        recycler.setAdapter(adapter);
        getGeoFenceData();
    }

    private void getGeoFenceData() {
        JSONObject params = new JSONObject();
        try {
            params.put("bike_id", bike_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POSTs {"bike_id": id} as JSON. The listener receives the raw body string and parses it
        // itself.
        StringRequestAsJson stringRequestAsJson = new StringRequestAsJson(this, params, Request.Method.POST, "https://api.example:443/tbike/mobile_geofence/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getGeoFenceData", response);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // The expected shape is {"status": true, "data": {"listGeofence": [...]}}.
                    // When status is false, the body carries a "message" instead.
                    if (mainObject.getBoolean("status")) {
                        JSONObject dataObject = mainObject.getJSONObject("data");
                        JSONArray listArray = dataObject.getJSONArray("listGeofence");
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject itemObject = listArray.getJSONObject(i);
                            // Vertices come as objects with "latitude" and "longitude" keys and
                            // are kept in server order.
                            JSONArray polygonArray = itemObject.getJSONArray("bike_geofence_polygon");
                            // Only the value 1 counts as active; 0 or any other number gives
                            // false.
                            boolean is_active = itemObject.getInt("is_active") == 1;
                            int geofence_id = itemObject.getInt("bike_geofence_id");
                            String geofence_name = itemObject.getString("bike_geofence_name");
                            int geofence_area_type = itemObject.getInt("bike_geofence_area_type");
                            List<LatLngObject> polygonObjects = new ArrayList<>();
                            for (int j = 0; j < polygonArray.length(); j++) {
                                JSONObject aPoint = polygonArray.getJSONObject(j);
                                LatLngObject latLngObject = new LatLngObject(aPoint.getDouble("latitude"), aPoint.getDouble("longitude"));
                                polygonObjects.add(latLngObject);
                            }
                            GeoFenceObject geoFenceObject = new GeoFenceObject(geofence_id, is_active, geofence_name, polygonObjects, geofence_area_type);
                            geoFenceObjects.add(geoFenceObject);
                        }
                        // The adapter is refreshed once, after the whole array is parsed, not once
                        // per item.
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogBuilder dialogBuilder = new DialogBuilder(GeoFenceActivity.this, mainObject.getString("message"));
                        dialogBuilder.show_and_dismiss();
                    }
                } catch (JSONException e) {
                    // A malformed or missing field stops parsing here and is only logged. Fences
                    // added before it stay in the list.
                    Log.d("getGeoFenceData", e.getMessage());
                }
            }
        }, DefaultResponseErrorListener.getInstance(getApplicationContext())
        );
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(stringRequestAsJson);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the white filter does not tint
                // other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Opens the editor in create mode. GeoFenceCreateActivity reads "action" and then
            // needs only bike_id.
            case R.id.action_add:
                intent = new Intent(GeoFenceActivity.this, GeoFenceCreateActivity.class);
                intent.putExtra("bike_id", bike_id);
                intent.putExtra("action", "create");
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
