/*
 * Loads a paged list of reported problems from the server and hands the accumulated list to the
 * attached view. showList posts the given JSON parameters and tags the request with this presenter
 * so onDetach can cancel it. On success it either replaces or extends the held list, depending on
 * whether the request's "start" offset is 0. Errors produce a toast and logged status and message,
 * and a 401 answer opens the login screen.
 */
package id.telkomsel.tbike.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import id.telkomsel.tbike.activity.LoginActivity;
import id.telkomsel.tbike.contract.ReportProblemListView;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.interfaces.base_contract.Presenter;
import id.telkomsel.tbike.model.ListProblemResponse;
import id.telkomsel.tbike.model.Problem;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemListPresenter implements Presenter<ReportProblemListView> {

    private Context mContext;
    private ReportProblemListView mView;
    /**
     * Pages accumulate here, and the same list instance is passed to the view on every success.
     */
    List<Problem> problems = new ArrayList<>();

    @Override
    public void onAttach(ReportProblemListView view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void onDetach() {
        // A pending list request is cancelled, so no answer reaches the dropped references. Both
        // references are dropped, so onAttach must run again before showList.
        TbikeRequestQueue.getInstance(mContext).cancelPendingRequests(this);
        mView = null;
        mContext = null;
    }

    /**
     * paramObject must hold an integer "start", read again when the answer arrives. If the key is
     * missing, getInt throws, the catch below swallows it and the view is not updated.
     */
    public void showList(final JSONObject paramObject) {

        final StringRequestAsJson jsonObjReq = new StringRequestAsJson(mContext,
                paramObject, Request.Method.POST, "https://api.example:443/mobile/problem/list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    RequestResponse rr = new Gson().fromJson(response.toString(), RequestResponse.class);
                    if (rr.isStatus()) {
                        // Round-trips the untyped data through JSON so that Gson can build a
                        // ListProblemResponse.
                        ListProblemResponse l = new Gson().fromJson(new Gson().toJson(rr.getData()), ListProblemResponse.class);
                        // Offset 0 means a fresh first page and replaces the list. Any other
                        // offset, for example 20, appends the new page to what is held.
                        if (paramObject.getInt("start") == 0)
                            problems.clear();
                        problems.addAll(l.getList());
                        mView.onShowList(problems);
                    } else {
                        Toast.makeText(mContext, rr.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown on every failure, whatever the cause.
                Toast.makeText(mContext, "Connection problem", Toast.LENGTH_SHORT).show();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                } else {
                    // The error body is expected to be JSON with "status" and "message". A missing
                    // key is caught as JSONException and only printed.
                    String data = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        if (networkResponse.statusCode == 404) {

                        } else if (networkResponse.statusCode == 401) {
                            message = message + " Please login again";
                            // On 401 the queue's cancelPendingRequests is called with a null tag,
                            // and the login activity is started from the stored context.
                            TbikeRequestQueue.getInstance(mContext).cancelPendingRequests(null);
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));

                        } else if (networkResponse.statusCode == 500) {
                            message = message + " Something is getting wrong";

                        } else {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                error.printStackTrace();
            }
        });

        // One attempt of up to 120000 ms, with no retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // This tag is what onDetach passes to cancelPendingRequests.
        jsonObjReq.setTag(this);
        TbikeRequestQueue.getInstance(mContext).addToRequestQueue(jsonObjReq);
    }
}
