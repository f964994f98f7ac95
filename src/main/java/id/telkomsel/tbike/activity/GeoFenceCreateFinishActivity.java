/*
 * Collects a name and an area type for a geofence polygon handed over by the previous screen, then
 * posts it to the server. The is_create_action extra decides whether this creates a new fence or
 * updates an existing one. onCreate reads the extras into fields and, when editing, pre-fills the
 * form. The submit button checks the name and calls saveGeoFence, which builds the JSON body from
 * those fields plus the form values. On success the screen moves on and finishes; otherwise a
 * dialog shows the server message, or offers to retry with the same values after a network error.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceCreateFinishActivity extends AppCompatActivity {

    private EditText inputName;
    private Spinner spinner;
    private Button submitButton;

    /**
     * Polygon string taken unchanged from the "points" extra and sent as-is under the polygon key
     * of either request.
     */
    private String points;
    /**
     * Read once in onCreate. It picks both the endpoint and the JSON key prefix in saveGeoFence,
     * and the screen opened after a successful save.
     */
    private boolean is_create_action;

    /**
     * Only filled on the edit path. When creating, it stays 0 and is still sent as
     * bike_geofence_id.
     */
    private int geofence_id = 0;
    private String geofence_name;
    /**
     * Area types are 1-based, one more than the spinner position. This value is only used to
     * preselect the spinner when editing.
     */
    private int geofence_area_type = 0;
    /**
     * Only read from the extras on the create path, so an edit request carries 0 here.
     */
    private int bike_id;
    /**
     * Defaults to 1 for a new fence. When editing, it takes the stored value from the extras.
     */
    private int is_active = 1;

    /**
     * Name and area type arrive as parameters rather than being read from the views. This lets the
     * retry callback resend exactly the values of the failed attempt.
     */
    private void saveGeoFence(final String name, final int areaType) {
        // Indeterminate and not cancelable, so the user waits until one of the two listeners below
        // dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(GeoFenceCreateFinishActivity.this,
                "", getString(R.string.please_wait),true, false);

        JSONObject params = new JSONObject();
        try {
            params.put("bike_id", bike_id);
            params.put("is_active", is_active);
            params.put("bike_geofence_id", geofence_id);

            // The shared keys are identical for both actions. Create uses geofence_* names and
            // update uses bike_geofence_* names for the name, area type and polygon.
            if (is_create_action) {
                params.put("geofence_name", name);
                params.put("geofence_area_type", areaType);
                params.put("geofence_polygon", points);
            } else {
                params.put("bike_geofence_name", name);
                params.put("bike_geofence_area_type", areaType);
                params.put("bike_geofence_polygon", points);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint follows the same is_create_action choice as the key names above.
        String url = is_create_action ? "https://api.example:443/tbike/mobile_geofence/add"
                : "https://api.example:443/tbike/mobile_geofence/update";
        StringRequestAsJson request = new StringRequestAsJson(this, params, Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("xxxxx", response);

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The boolean "status" field decides the outcome. If the field is
                            // missing, getBoolean throws and the catch below only logs it, leaving
                            // the user on this screen.
                            if (jsonResponse.getBoolean("status")) {
                                Toast.makeText(GeoFenceCreateFinishActivity.this, getString(R.string.data_saved), Toast.LENGTH_SHORT).show();
                                // After a create the fence list for the same bike_id opens; after
                                // an update HomeActivity opens.
                                if (is_create_action) {
                                    startActivity(new Intent(GeoFenceCreateFinishActivity.this, GeoFenceActivity.class)
                                            .putExtra("bike_id", bike_id));
                                }else {
                                    startActivity(new Intent(GeoFenceCreateFinishActivity.this, HomeActivity.class));
                                }
                                // Finishing here removes this form, so Back from the next screen
                                // does not return to it.
                                finish();
                            }else {
                                DialogBuilder dialogBuilder = new DialogBuilder(GeoFenceCreateFinishActivity.this,
                                        jsonResponse.getString("message"));
                                dialogBuilder.show_and_dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        DialogBuilder dialogBuilder = new DialogBuilder(GeoFenceCreateFinishActivity.this,
                                getString(R.string.connection_problem_try));
                        // "Try again" calls saveGeoFence again with the same name and area type,
                        // which opens a new progress dialog and sends a new request. Cancel passes
                        // a null callback.
                        dialogBuilder.show_with_dualbutton(getString(R.string.try_again),
                                new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        saveGeoFence(name, areaType);
                                        return null;
                                    }
                                },
                                getString(R.string.cancel), null);
                    }
                });
        TbikeRequestQueue.getInstance(this.getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_fence_create_finish);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.title_activity_geo_fence_create_finish);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The extras must carry "points" and "is_create_action", plus "bike_id" when creating, or
        // the fence id, name, area type and active flag when editing.
        Bundle bundle = getIntent().getExtras();
        points = bundle.getString("points");
        is_create_action = bundle.getBoolean("is_create_action");
        if (is_create_action) {
            bike_id = bundle.getInt("bike_id");
        }else {
            geofence_id = bundle.getInt("geofence_id");
            geofence_name = bundle.getString("geofence_name");
            geofence_area_type = bundle.getInt("geofence_area_type");
            is_active = bundle.getInt("is_active");
        }

        inputName = findViewById(R.id.input_name);
        spinner = findViewById(R.id.area_spinner);
        submitButton = findViewById(R.id.submit_button);

        if (!is_create_action) {
            inputName.setText(geofence_name);
            // Converts the 1-based area type to a spinner position, e.g. stored type 2 selects
            // position 1.
            spinner.setSelection(geofence_area_type - 1);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is rejected. The area type always comes from whatever the
                // spinner has selected.
                if (inputName.getText().length() > 0) {
                    // Spinner position 0 becomes area type 1, the inverse of the preselection in
                    // onCreate.
                    int areaType = spinner.getSelectedItemPosition() + 1;
                    saveGeoFence(inputName.getText().toString(), areaType);
                }else {
                    DialogBuilder dialogBuilder = new DialogBuilder(GeoFenceCreateFinishActivity.this,
                            getString(R.string.error_all_field_required));
                    dialogBuilder.show_and_dismiss();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isClicked = true;
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes this screen. Every other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                break;
            default:
                isClicked = super.onOptionsItemSelected(item);
        }

        return isClicked;
    }
}
