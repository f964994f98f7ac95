/*
 * Lets the user register a bike. It loads brands with their models from the server into two linked
 * spinners, validates the typed name, plate, year and IMEI, and, after a confirmation dialog,
 * posts them with the chosen brand and model ids. The brand spinner's selection drives the model
 * spinner, and the two selection listeners keep selectedBrand and selectedModel in step with the
 * visible choices, which saveBikeToServer then reads. The IMEI can also be filled by a barcode
 * scan returned through onActivityResult.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.CommonStatusCodes;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.VehicleBrandObject;
import id.telkomsel.tbike.object.VehicleModelObject;
import id.telkomsel.tbike.object.VehicleTypeObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBikeActivity extends LocalizationActivity {

    /**
     * Matches a plate only if none of its characters is one of # ? ! @ $ ( ) & * - + ^ %, because
     * the lookahead is tried before each character is consumed. For example B1234XYZ matches,
     * while B-1234 fails at the hyphen. A line break also fails, since the dot does not match it.
     * Spaces pass this pattern and are rejected separately in attemptToSubmit.
     */
    private final static String PLATE_PATTERN = "^(?:(?!\\#|\\?|\\!|\\@|\\$|\\(|\\)|\\&|\\*|\\-|\\+|\\^|\\%).)*$";

    /**
     * Shown as soon as the screen opens and not cancelable by the user. Only the brand list
     * response or its error dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate with a 30000 ms timeout, 0 retries and a backoff multiplier of 1, and
     * applied only to the save request.
     */
    private DefaultRetryPolicy policy;
    private SessionHandler session;
    private int API_TIME_OUT = 30000;
    private int DEFAULT_RETRY = 0;

    private Spinner brandSpinner;
    private Spinner typeSpinner;

    /**
     * Set by the brand spinner listener. It stays null until the brand list has loaded and a brand
     * is selected.
     */
    private VehicleBrandObject selectedBrand;
    /**
     * Reset to null on every brand change and set only when the model spinner selects a real model
     * of selectedBrand. It stays null when the brand has no models.
     */
    private VehicleModelObject selectedModel;

    private EditText inputVehicleName;
    private EditText inputPlate;
    private EditText inputModelYear;
    private EditText inputImei;

    private Button registerBike, addBikeButton;
    private ImageView iconBack, iconScan;

    /**
     * Request code passed to the barcode scanner so that onActivityResult can tell its result
     * apart from others.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private Pattern platePattern;

    /**
     * Filled in the same order as brandNameList, so brand spinner position i indexes the matching
     * VehicleBrandObject here.
     */
    private List<VehicleBrandObject> brandObjectList = new ArrayList<>();
    private List<String> brandNameList = new ArrayList<>();

    private List<VehicleTypeObject> typeObjectList = new ArrayList<>();
    /**
     * Backs the model spinner and is rebuilt in place on each brand selection. It holds one
     * placeholder entry when a brand has no models, so its positions match selectedBrand.models
     * only when that list is non-empty.
     */
    private List<String> typeNameList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bike);

        setTitle(R.string.title_activity_add_bike);

        session = new SessionHandler(this);
        policy = new DefaultRetryPolicy(API_TIME_OUT, DEFAULT_RETRY, 1f);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);
        platePattern = Pattern.compile(PLATE_PATTERN);

        registerBike = findViewById(R.id.register_button);
        iconBack = findViewById(R.id.languange_swipe);
        brandSpinner = findViewById(R.id.vehicle_brand_spinner);
        typeSpinner = findViewById(R.id.vehicle_type_spinner);
        inputVehicleName = findViewById(R.id.vehicle_name);
        inputPlate = findViewById(R.id.plate);
        inputModelYear = findViewById(R.id.year);
        inputImei = findViewById(R.id.input_imei);
        addBikeButton = findViewById(R.id.register_button);
        iconScan = findViewById(R.id.scan);

        registerBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Saving happens only after validation passes and the user confirms. The field values are
        // read at confirmation time, not at click time.
        addBikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attemptToSubmit())
                {
                    DialogBuilder db = new DialogBuilder(AddBikeActivity.this, getString(R.string.data_confirm_title), getString(R.string.data_confirm_desc));
                    db.show_styled_dualbutton_horizontal(getString(R.string.yes), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            final String name = inputVehicleName.getText().toString();
                            final String plate = inputPlate.getText().toString();
                            final String year = inputModelYear.getText().toString();
                            final String imei = inputImei.getText().toString();

                            saveBikeToServer(name, plate, year, imei);

                            return null;
                        }
                    }, getString(R.string.cancel), null);
                }
            }
        });

        // Starts the scanner for a result; the scanned code comes back in onActivityResult under
        // RC_BARCODE_CAPTURE.
        iconScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddBikeActivity.this, BarcodeScannerActivity.class);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });

        brandSpinner.setOnItemSelectedListener(brandSelectedListener());
        typeSpinner.setOnItemSelectedListener(typeSelectedListener());

        // Until this request answers, the progress dialog covers the form and both spinners are
        // empty.
        getVhicleBrand();
    }

    /**
     * Every invalid field gets an error, but only the first one in form order receives focus.
     * Returns true only if all four fields pass and a brand and one of its models are chosen.
     */
    private boolean attemptToSubmit() {
        final String name = inputVehicleName.getText().toString();
        final String plate = inputPlate.getText().toString();
        final String year = inputModelYear.getText().toString();
        final String imei = inputImei.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(name))
        {
            inputVehicleName.setError(getString(R.string.error_field_required));
            focusView = inputVehicleName;
            cancel = true;
        }

        // A plate fails when it is empty, when it has a space (B 1234 XY) or when it holds a
        // character the pattern forbids. B1234XY passes all three checks.
        if (TextUtils.isEmpty(plate) || plate.contains(" ") ||  !isPlateValid(plate))
        {
            inputPlate.setError(getString(R.string.error_plate_input));
            // Once an earlier field has taken focus, cancel is already true, so only the error
            // text is added here.
            if (focusView == null) {
                focusView = inputPlate;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(year))
        {
            inputModelYear.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = inputModelYear;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(imei))
        {
            inputImei.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = inputImei;
                cancel = true;
            }
        }

        // No brand list, or a brand without models, leaves nothing to save the bike under.
        if (selectedBrand == null || selectedModel == null)
        {
            Toast.makeText(this, getString(R.string.theres_no_type), Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        // focusView is null when only the brand or model check failed; then the toast alone tells
        // the user why.
        if (cancel && focusView != null)
        {
            focusView.requestFocus();
        }

        return !cancel;
    }

    private AdapterView.OnItemSelectedListener brandSelectedListener()
    {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("AddBikeAct..::321", brandObjectList.get(i).brand_name + " "+brandObjectList.get(i).brand_id);
                VehicleBrandObject currentBrand = brandObjectList.get(i);

                selectedBrand = currentBrand;

                // making type spinner
                typeNameList.clear();
                // A model chosen under the previous brand no longer applies. It stays null until
                // the model spinner reports a selection for this brand.
                selectedModel = null;

                if (currentBrand != null && currentBrand.models.size() > 0)
                {
                    for (int a = 0 ; a < currentBrand.models.size() ; a++)
                    {
                        VehicleModelObject object = currentBrand.models.get(a);
                        typeNameList.add(object.bikeModelName);
                    }
                }

                // With no models the spinner still shows one entry, the no-type message, which
                // typeSelectedListener maps back to a null model.
                if (typeNameList.size() == 0)
                {
                    typeNameList.add(getString(R.string.theres_no_type));
                }

                // A new adapter is installed on every brand change so the model spinner shows the
                // rebuilt list.
                ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(AddBikeActivity.this, android.R.layout.simple_spinner_item, typeNameList);
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(typeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    private void getVhicleBrand()
    {
        // Posts an empty JSON body. The reply is read as data.TbBikeBrands, an array whose entries
        // carry bike_brand_id, bike_brand_name and a listModel array of bike_model_id and
        // bike_model_name.
        StringRequestAsJson request = new StringRequestAsJson(AddBikeActivity.this, new JSONObject(), Request.Method.POST, "https://bikeapi.example:443/tbike/mobile_misc/bike_brand_and_model_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both listeners dismiss the dialog shown in onCreate, so the form becomes usable
                // whatever the outcome.
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray brands = data.getJSONArray("TbBikeBrands");

                    // Each brand is appended to both lists in the same pass, which keeps their
                    // indexes aligned. The lists are never cleared, which fits the single call
                    // from onCreate.
                    for (int a = 0 ; a < brands.length() ; a++)
                    {
                        JSONObject entries = brands.getJSONObject(a);
                        int brand_id = entries.getInt("bike_brand_id");
                        String brand_name = entries.getString("bike_brand_name");
                        JSONArray models = entries.getJSONArray("listModel");

                        List<VehicleModelObject> vehicleModels;

                        if (models != null)
                        {
                            vehicleModels = new ArrayList<>();

                            for (int b = 0 ; b < models.length() ; b++)
                            {
                                JSONObject object = models.getJSONObject(b);
                                int id = object.getInt("bike_model_id");
                                String name = object.getString("bike_model_name");

                                VehicleModelObject model = new VehicleModelObject(id, name);
                                vehicleModels.add(model);
                                Log.d("AddBikeAct..::184", "id: "+model.bikeModelId + " name: "+model.bikeModelName);
                            }
                        }
                        else
                        {
                            vehicleModels = new ArrayList<>();
                        }
                        Log.d("AddBikeAct..::188", "brand: "+brand_name + " models size: "+vehicleModels.size());
                        VehicleBrandObject brand = new VehicleBrandObject(brand_id, brand_name, vehicleModels);
                        brandObjectList.add(brand);
                        brandNameList.add(brand_name);
                    }

                    ArrayAdapter<String> brandAdapter = new ArrayAdapter<>(AddBikeActivity.this, android.R.layout.simple_spinner_item, brandNameList);
                    brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Once the spinner selects a brand, brandSelectedListener builds the model
                    // list from it.
                    brandSpinner.setAdapter(brandAdapter);
                }
                catch (JSONException e)
                {
                    // A malformed reply is only logged. The adapter is then never set, so the
                    // brand spinner stays empty and attemptToSubmit refuses because selectedBrand
                    // stays null.
                    Log.d("AddBikeAct..::187", e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                Log.d("AddBikeAct..::195", error.getMessage(), error);

                // Without the brand list the form cannot be completed, so the message goes through
                // show_and_finish instead of offering a retry.
                DialogBuilder db = new DialogBuilder(AddBikeActivity.this, getString(R.string.connection_problem_try));
                db.show_and_finish();
            }
        });

        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private AdapterView.OnItemSelectedListener typeSelectedListener()
    {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // On a brand without models, position 0 of the placeholder list fails the size
                // check and gives a null model. Otherwise position i indexes selectedBrand.models
                // directly, because typeNameList was built from it in order.
                if (i >= 0 && selectedBrand.models.size() > 0)
                {
                    VehicleModelObject currentModel = selectedBrand.models.get(i);
                    selectedModel = currentModel;
                }
                else
                {
                    selectedModel = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    private boolean isPlateValid(String plate) {
        // matches() requires the whole string to fit PLATE_PATTERN, so one forbidden character
        // anywhere rejects the plate.
        Matcher matcher = platePattern.matcher(plate);
        boolean result = matcher.matches();
        Log.d("AddBikeAct..::371", result+"");
        return result;
    }

    /**
     * Expects selectedBrand and selectedModel to be non-null, as attemptToSubmit checks. Their ids
     * are read each time this runs.
     */
    private void saveBikeToServer(String name, String plate, String year, String imei) {
        // Fields are sent as typed strings, the year included, with the two ids taken from the
        // current selections.
        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("bike_name", name);
            requestObject.put("bike_license_plate", plate);
            requestObject.put("bike_year", year);
            requestObject.put("imei_number", imei);
            requestObject.put("bike_brand_id", selectedBrand.brand_id);
            requestObject.put("bike_model_id", selectedModel.bikeModelId);
        } catch (JSONException e) {
            // If a put fails, the error is only logged and the request is still sent with the
            // fields built so far.
            Log.d("AddBikeAct..::260", e.getMessage(), e);
        }

        StringRequestAsJson request = new StringRequestAsJson(this, requestObject, Request.Method.POST, "https://bikeapi.example:443/tbike/mobile_mytbike/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    {
                        // A status of true means the bike was saved. Both buttons of the success
                        // dialog open HomeActivity and finish this screen, so the form is closed
                        // either way.
                        if (result.getBoolean("status"))
                        {
                            DialogBuilder db = new DialogBuilder(AddBikeActivity.this, getString(R.string.data_saved));
                            db.show_styled_dualbutton(getString(R.string.okay), new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    startActivity(new Intent(AddBikeActivity.this, HomeActivity.class));
                                    finish();
                                    return null;
                                }
                            }, getString(R.string.close), new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    startActivity(new Intent(AddBikeActivity.this, HomeActivity.class));
                                    finish();
                                    return null;
                                }
                            });
                        }
                        else
                        {
                            // On status false the server's message text is shown as is. If that
                            // field is missing, getString throws and control lands in the catch
                            // below.
                            DialogBuilder db = new DialogBuilder(AddBikeActivity.this, result.getString("message"));
                            db.show_and_dismiss();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is shown to the user as the exception
                    // text.
                    Toast.makeText(AddBikeActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                    Log.d("AddBikeAct..::303", e.getMessage(), e);
                }
            }
         }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("AddBikeAct..::309", error.getMessage(), error);

                DialogBuilder db = new DialogBuilder(AddBikeActivity.this, getString(R.string.connection_problem_try));
                // Try again resubmits the same four strings through a fresh request; cancel passes
                // null as its action.
                db.show_with_dualbutton(getString(R.string.try_again), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        saveBikeToServer(name, plate, year, imei);
                        return null;
                    }
                }, getString(R.string.cancel), null);
            }
        });

        // With zero retries, a timeout after 30 s goes straight to the error listener and its
        // try-again dialog.
        request.setRetryPolicy(policy);
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request code is handled here; any other is passed to the superclass.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                // The scanned value is read from the barcode extra and replaces whatever IMEI was
                // typed. A success without data leaves the field unchanged.
                if (data != null) {
                    String barcode = data.getStringExtra("barcode");
                    inputImei.setText(barcode);
                }
            }
            else
            {
                // Any result code other than SUCCESS shows the barcode error toast and leaves the
                // IMEI field as it was.
                Toast.makeText(this, getString(R.string.barcode_error), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
