/*
 * Lets the user report a problem with one of their bikes. On creation it fetches the user's bike
 * list and, only after that succeeds, the problem categories, filling one spinner from each. Each
 * spinner has a names list and an ids list kept in step, with a placeholder at index 0 whose id is
 * 0, so one spinner position indexes both lists. The send button validates the three inputs, asks
 * for confirmation, then posts the selected ids and the message. A successful post finishes with
 * RESULT_OK and a success extra; the back key or back button leaves RESULT_CANCELED.
 */
package id.telkomsel.tbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.model.ProblemCategory;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.model.param.ListProblemCategory;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemActivity extends AppCompatActivity {

    private SessionHandler session;
    private Spinner spinner, spinnerCategory;
    private EditText inputProblem;
    private Button sendButtton;
    private TextView errorSpinner, errorSpinnerCategory;
    private ImageView backButton;
    /**
     * bikeNames feeds the bike spinner and bikeIds holds the id at the same index; getListBike's
     * success handler is what fills both.
     */
    List<String> bikeNames = new ArrayList<>();
    List<Integer> bikeIds = new ArrayList<>();
    /**
     * The same pairing for the category spinner; getProblemCategory's success handler is what
     * fills both.
     */
    List<String> categoryNames = new ArrayList<>();
    List<Integer> categoryIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);
        setTitle(R.string.title_activity_report_problem);
        session = new SessionHandler(ReportProblemActivity.this);

        spinner = findViewById(R.id.bike_spinner);
        spinnerCategory = findViewById(R.id.spinner_category);
        inputProblem = findViewById(R.id.problem);
        sendButtton = findViewById(R.id.send_button);
        errorSpinner = findViewById(R.id.error_spinner);
        errorSpinnerCategory = findViewById(R.id.error_spinner_category);

        // Starts the chained loading. The category request is sent from inside the bike response,
        // so if the bike request fails both spinners stay without adapters.
        getListBike();

        sendButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first. Only when it passes is the confirmation dialog shown, and
                // the report is sent only from its yes callback; cancel passes no callback.
                if (attemptToContinue()) {
                    new DialogBuilder(ReportProblemActivity.this,
                        getString(R.string.data_confirmation),
                        getString(R.string.submit_this_report)
                    ).show_styled_dualbutton_horizontal(
                        getString(R.string.yes), new Callable<Void>() {
                            @Override
                            public Void call() {
                                // Spinner positions map straight into the id lists because names
                                // and ids were appended together. Example: bikes 7 and 9 give
                                // bikeIds [0, 7, 9], so position 2 sends 9. Validation has already
                                // rejected position 0 and an unloaded spinner.
                                int bikeId = bikeIds.get(spinner.getSelectedItemPosition());
                                int categoryId = categoryIds.get(spinnerCategory.getSelectedItemPosition());
                                String msg = inputProblem.getText().toString();
                                sendReport(bikeId, categoryId, msg);
                                return null;
                            }
                        },
                        getString(R.string.cancel), null
                    );
                }
            }
        });

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() without setResult leaves the default RESULT_CANCELED, the same result
                // onBackPressed sets explicitly.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Checks the message, bike and category in that order and marks every invalid one in the same
     * pass. Focus moves to the first invalid field. Returns true only if all three pass; a spinner
     * showing its placeholder text counts as nothing selected.
     */
    private boolean attemptToContinue() {
        boolean continu = true;
        View focusView = null;

        // Values to validate before sending the report. A spinner whose list did not load has no
        // item and counts as its placeholder.
        String problem = inputProblem.getText().toString();
        String bike = spinner.getSelectedItem() == null ? getString(R.string.select_tbike_unit) : spinner.getSelectedItem().toString();
        String category = spinnerCategory.getSelectedItem() == null ? getString(R.string.select_problem_category) : spinnerCategory.getSelectedItem().toString();

        if (TextUtils.isEmpty(problem)) {
            inputProblem.setError(getString(R.string.error_field_required));
            continu = false;
            if (focusView == null) focusView = inputProblem;
        }
        // A selection equal to the placeholder text is the index-0 entry, whose id 0 must not be
        // sent.
        if (bike.equals(getString(R.string.select_tbike_unit))) {
            errorSpinner.setVisibility(View.VISIBLE);
            continu = false;
            if (focusView == null) focusView = spinner;
        } else {
            // Hiding the label when the check passes clears an error left by an earlier failed
            // attempt.
            errorSpinner.setVisibility(View.GONE);
        }

        if (category.equals(getString(R.string.select_problem_category))) {
            errorSpinnerCategory.setVisibility(View.VISIBLE);
            continu = false;
            if (focusView == null) focusView = spinnerCategory;
        } else {
            errorSpinnerCategory.setVisibility(View.GONE);
        }

        if (!continu && focusView != null) {
            focusView.requestFocus();
        }
        return continu;
    }

    /**
     * Posts an empty JSON body. On success it builds the bike spinner and then triggers the
     * category request. A non-cancelable, indeterminate progress dialog stays up until one of the
     * two listeners dismisses it.
     */
    private void getListBike() {
        final String url = "https://api-test.example:443/bike/mobile_mybike/list";
        final ProgressDialog progress = ProgressDialog.show(this, "",
            getString(R.string.please_wait), true, false);
        JSONObject param = new JSONObject();
        StringRequestAsJson req = new StringRequestAsJson(this, param, Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    Log.d("getBike response", response);
                    // The placeholder goes in first so it sits at index 0 and the bikes follow
                    // from index 1.
                    bikeIds.add(0, 0);
                    bikeNames.add(0, getString(R.string.select_tbike_unit));
                    try {
                        JSONObject respObj = new JSONObject(response);
                        JSONObject jdata = respObj.getJSONObject("data");
                        // Expects data.listBike to be an array of objects with bike_id and
                        // bike_name. A missing key or wrong type throws JSONException, which skips
                        // both the adapter and the category request.
                        JSONArray listBike = jdata.getJSONArray("listBike");
                        for(int i = 0; i < listBike.length(); i++){
                            JSONObject obj = (JSONObject) listBike.get(i);
                            int bikeId = obj.getInt("bike_id");
                            String bikeName = obj.getString("bike_name");
                            bikeNames.add(bikeName);
                            bikeIds.add(bikeId);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportProblemActivity.this, android.R.layout.simple_spinner_item, bikeNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // Runs only after the bike adapter is set, so categories are requested
                        // once per successful bike load.
                        getProblemCategory();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    Log.d("xxxxxx", "" + error);
                    Toast.makeText(ReportProblemActivity.this,
                        getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
                }
            }
        );
        // A 60-second timeout with up to 5 retries; Volley's default backoff multiplier lengthens
        // the timeout on each retry.
        int defaultTimeout = 60000;
        req.setRetryPolicy(new DefaultRetryPolicy(defaultTimeout, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Works like getListBike, but parses the response with Gson into the shared response wrapper
     * and reads the categories from its data field. A false status shows the server message as a
     * toast and leaves the category spinner without an adapter.
     */
    private void getProblemCategory() {
        final String url = "https://api-test.example:443/bike/mobile_mybike/problem_category/list";
        final ProgressDialog progress = ProgressDialog.show(this, "",
            getString(R.string.please_wait), true, false);
        JSONObject param = new JSONObject();
        StringRequestAsJson req = new StringRequestAsJson(this, param, Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    // The placeholder with id 0 is added before the status is checked, so the
                    // lists start with it even when the status is false.
                    categoryIds.add(0);
                    categoryNames.add(getString(R.string.select_problem_category));
                    try {
                        RequestResponse resp = new Gson().fromJson(response.toString(), RequestResponse.class);
                        if (resp.isStatus()) {
                            // data comes back as a generic Gson structure, so it is serialised to
                            // JSON again and parsed as the typed category list.
                            ListProblemCategory list = new Gson().fromJson(new Gson().toJson(resp.getData()),
                                    ListProblemCategory.class);
                            for (ProblemCategory categ : list.getList()) {
                                categoryIds.add(categ.getId());
                                categoryNames.add(categ.getName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportProblemActivity.this,
                                    android.R.layout.simple_spinner_item, categoryNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerCategory.setAdapter(adapter);
                        } else {
                            Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    Log.d("xxxxxx", "" + error);
                    Toast.makeText(ReportProblemActivity.this,
                        getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
                }
            }
        );
        int defaultTimeout = 60000;
        req.setRetryPolicy(new DefaultRetryPolicy(defaultTimeout, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Posts bike_id, problem_category_id and message. On a true status it returns success to the
     * caller and closes. On a false status it shows the server message in a dialog and stays open,
     * so the user can send again.
     */
    private void sendReport(int bikeId, int problemCategoryId, String message) {
        final String url = "https://api-test.example:443/bike/mobile_mybike/problem/add";
        final ProgressDialog progress = ProgressDialog.show(this, "",
            getString(R.string.please_wait), true, false);
        JSONObject param = new JSONObject();
        try {
            param.put("bike_id", bikeId);
            param.put("problem_category_id", problemCategoryId);
            param.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestAsJson req = new StringRequestAsJson(this, param, Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    try {
                        RequestResponse resp = new Gson().fromJson(response.toString(), RequestResponse.class);
                        if (resp.isStatus()) {
                            Toast.makeText(ReportProblemActivity.this, "Report Sent",
                                Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("success", true);
                            // The list screen checks this success extra before it reloads.
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            new DialogBuilder(ReportProblemActivity.this, resp.getMessage()).show_and_dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.dismiss();
                    Log.d("xxxxxx", "" + error);
                    Toast.makeText(ReportProblemActivity.this,
                        getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show();
                }
            }
        );
        // A 40-second timeout with zero retries, so Volley does not resend the report by itself
        // after a timeout.
        int defaultTimeout = 40000;
        req.setRetryPolicy(new DefaultRetryPolicy(defaultTimeout, 0, 0.0f));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(req);
    }
}
