/*
 * Drives a bike-service screen by sending JSON POST requests through the app's request queue and
 * handing the parsed results back to the attached view. Every request method takes the same path:
 * it builds a StringRequestAsJson with a body, an endpoint and a success listener, sets a retry
 * policy, and enqueues the request. The listener hides the progress widget and reads the
 * envelope's status flag. On success it turns the data part into model objects for a view
 * callback; otherwise it shows the envelope's message. The converter methods turn loaded model
 * lists into label lists headed by a prompt string, and onAttach must run first because every
 * request and converter reads the stored context.
 */
package id.telkomsel.tbike.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.contract.ServiceBikeView;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.interfaces.base_contract.Presenter;
import id.telkomsel.tbike.model.MyBike;
import id.telkomsel.tbike.model.Outlet;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.model.ResponseServiceHistory;
import id.telkomsel.tbike.model.ServiceHours;
import id.telkomsel.tbike.model.ServiceMaintenance;
import id.telkomsel.tbike.model.param.CreateService;
import id.telkomsel.tbike.model.param.PaginationDateParam;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceBikePresenter implements Presenter<ServiceBikeView> {

    /**
     * Target of every success callback; it is set by onAttach, cleared by onDetach, and read only
     * when a response arrives, not when the request is built.
     */
    private ServiceBikeView mView;
    /**
     * Used by each request, the queue lookup, the error listener, toasts, dialogs and the
     * converters' prompt strings; it is null before onAttach and after onDetach.
     */
    private Context mContext;
    private SessionHandler session;

    @Override
    public void onAttach(ServiceBikeView view, Context context) {
        this.mView = view;
        this.mContext = context;
        this.session = new SessionHandler(context);
    }

    @Override
    public void onDetach() {
        // Only the view and context are dropped; nothing here cancels requests already queued, so
        // their listeners can still run later.
        this.mView = null;
        this.mContext = null;
    }

    /**
     * To add a service
     *
     * @param param request param for add service
     */
    public void addService(CreateService param, final ProgressDialog progressDialog) {
        // The booking fields come already packed by CreateService and are posted unchanged; the
        // outcome reaches the view only through onCreateService.
        JSONObject jsonObject = param.getJsonObject();

        StringRequestAsJson jsonObjectRequest = new StringRequestAsJson(mContext, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/service_booking/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("CREATE_SERVICE_RESPONSE", "onResponse: "+response);
                        // The dialog is cancelled before parsing, so it closes even when the body
                        // cannot be read as a RequestResponse.
                        progressDialog.cancel();
                        try {
                            // response is already a String, so toString returns it unchanged; Gson
                            // maps the envelope, and its status flag picks the branch below.
                            RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
                            if (requestResponse.isStatus()) {
                                mView.onCreateService(true);
                            } else {
                                // On a false status the view is told of the failure first, then
                                // the server's own message is shown through DialogBuilder.
                                mView.onCreateService(false);
                                new DialogBuilder(mContext, requestResponse.getMessage()).show_and_dismiss();
                            }
                        } catch (Exception e) {
                            // A parse failure is only printed; onCreateService is not called at
                            // all, so the view gets neither true nor false for that booking.
                            e.printStackTrace();
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(mContext, progressDialog));

        // No retries: a retry would send the same booking again while the server may still be
        // making the first, so a slow booking is sent once and fails after 30 s.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        TbikeRequestQueue.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds labels for a bike picker with the prompt at index 0, so a bike at position i of
     * bikeList lands at index i + 1; e.g. bikes A and B give [prompt, A, B], and an empty list
     * gives just [prompt]. A null list throws NullPointerException in the loop.
     */
    public ArrayList<String> converListMyBike(List<MyBike> bikeList) {
        ArrayList<String> list = new ArrayList<>();
        list.add(0, mContext.getString(R.string.select_your_bike));
        for (MyBike bike : bikeList) {
            list.add(bike.getName());
        }
        return list;
    }

    public void loadMyBike(final ProgressBar progressBar){
        // The body is an empty JSON object, so only the endpoint selects what comes back.
        JSONObject jsonObject = new JSONObject();

        StringRequestAsJson jsonObjectRequest = new StringRequestAsJson(mContext, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("MY_BIKE_RESPONSE", "onResponse: "+response);
                        // Hiding the bar before parsing means it disappears on every received
                        // response, including ones that then fail to parse.
                        progressBar.setVisibility(View.GONE);
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
                            if (requestResponse.isStatus()) {

                                // getData is re-serialised with Gson and reparsed with org.json
                                // because the bikes sit under a listBike key inside data. If that
                                // key is missing or not an array, getJSONArray throws
                                // JSONException, the catch prints it, and onLoadMyBike is never
                                // called.
                                String data = new Gson().toJson(requestResponse.getData());
                                JSONObject jsonObject = new JSONObject(data);
                                JSONArray jsonArray = jsonObject.getJSONArray("listBike");
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds MyBike objects rather than generic maps.
                                Type tp = new TypeToken<ArrayList<MyBike>>() {
                                }.getType();
                                List<MyBike> bikeArrayList = new Gson().fromJson(jsonArray.toString(), tp);
                                mView.onLoadMyBike(bikeArrayList);
                            } else {
                                // A false status only shows a short toast; the view is not called,
                                // so whatever list it already holds stays as it was.
                                Toast.makeText(mContext, requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(mContext, progressBar));

        // Read calls allow three retries after the first try. With Volley's default backoff
        // multiplier of 1, the timeout doubles on each retry, so the attempts get 30, 60, 120 and
        // 240 seconds.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        TbikeRequestQueue.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same layout as the bike labels, with the service prompt at index 0: a picked index p maps to
     * serviceList.get(p - 1), and p = 0 is the prompt itself.
     */
    public ArrayList<String> convertListService(List<ServiceMaintenance> serviceList){
        ArrayList<String> list = new ArrayList<>();
        list.add(0, mContext.getString(R.string.select_service));
        for (ServiceMaintenance service : serviceList){
            list.add(service.getName());
        }
        return list;
    }

    /**
     * Outlet labels follow the same rule, with the outlet prompt at index 0 and each outlet
     * shifted up by one.
     */
    public ArrayList<String> convertListOutlet(List<Outlet> outletList){
        ArrayList<String> list = new ArrayList<>();
        list.add(0, mContext.getString(R.string.select_outlet));
        for (Outlet outlet : outletList){
            list.add(outlet.getName());
        }
        return list;
    }

    public void loadOutlet(final ProgressBar progressBar){
        JSONObject jsonObject = new JSONObject();

        StringRequestAsJson jsonObjectRequest = new StringRequestAsJson(mContext, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/outlet/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("OUTLET", "onResponse: "+response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
                            if (requestResponse.isStatus()) {
                                // Unlike the bike list, the data part itself must be a JSON array
                                // of outlets. An object there makes Gson throw, which the catch
                                // prints without calling onLoadOutlet.
                                String data = new Gson().toJson(requestResponse.getData());
                                Type tp = new TypeToken<ArrayList<Outlet>>() {
                                }.getType();
                                List<Outlet> outletList = new Gson().fromJson(data, tp);
                                mView.onLoadOutlet(outletList);
                            } else {
                                Toast.makeText(mContext, requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(mContext, progressBar));

        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        TbikeRequestQueue.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest);
    }

    public void loadServiceHours(final ProgressBar progressBar){
        JSONObject jsonObject = new JSONObject();

        StringRequestAsJson jsonObjectRequest = new StringRequestAsJson(mContext, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/service_hour/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SERVICE_HOUR", "onResponse: "+response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
                            if (requestResponse.isStatus()) {
                                // Same shape as the outlet call: data must be an array, here of
                                // ServiceHours, and it is passed whole to onLoadHour.
                                String data = new Gson().toJson(requestResponse.getData());
                                Type tp = new TypeToken<ArrayList<ServiceHours>>() {
                                }.getType();
                                List<ServiceHours> hoursList = new Gson().fromJson(data, tp);
                                mView.onLoadHour(hoursList);
                            } else {
                                Toast.makeText(mContext, requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(mContext, progressBar));

        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        TbikeRequestQueue.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The services offered depend on the bike: bikeId is appended as the last path segment, e.g. 7
     * gives .../get-services/list/7, while the body stays an empty JSON object.
     */
    public void loadServiceType(final ProgressBar progressBar, Integer bikeId){
        JSONObject jsonObject = new JSONObject();

        StringRequestAsJson jsonObjectRequest = new StringRequestAsJson(mContext, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/get-services/list/"+bikeId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SERVICE", "onResponse: "+response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
                            if (requestResponse.isStatus()) {
                                String data = new Gson().toJson(requestResponse.getData());
                                Type tp = new TypeToken<ArrayList<ServiceMaintenance>>() {
                                }.getType();
                                List<ServiceMaintenance> serviceList = new Gson().fromJson(data, tp);
                                mView.onLoadServiceType(serviceList);
                            } else {
                                Toast.makeText(mContext, requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(mContext, progressBar));

        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        TbikeRequestQueue.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest);
    }

    public void loadServiceHistory(PaginationDateParam param, final ProgressBar progressBar){
        // Paging and date fields come from PaginationDateParam, whose JSON is posted as the body
        // unchanged.
        JSONObject jsonObject = param.getJsonObject();

        StringRequestAsJson jsonObjectRequest = new StringRequestAsJson(mContext, jsonObject, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/service_booking/list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LOAD_SERVICE_HISTORY", "onResponse: "+response);
                        progressBar.setVisibility(View.GONE);
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(response.toString(), RequestResponse.class);
                            if (requestResponse.isStatus()) {
                                // Here the raw response is parsed again with org.json instead of
                                // re-serialising getData, and data is cast to JSONObject. If data
                                // is missing, get throws JSONException, and if it is an array, the
                                // cast throws ClassCastException; both land in the catch and skip
                                // onLoadHistory.
                                JSONObject obj = new JSONObject(response);
                                JSONObject data = (JSONObject) obj.get("data");

                                // The whole data object, not a nested list, maps onto one
                                // ResponseServiceHistory for the view.
                                ResponseServiceHistory history = new Gson().fromJson(data.toString(), ResponseServiceHistory.class);
                                mView.onLoadHistory(history);
                            } else {
                                Toast.makeText(mContext, requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                DefaultResponseErrorListener.getInstance(mContext, progressBar));

        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        TbikeRequestQueue.getInstance(mContext)
                .addToRequestQueue(jsonObjectRequest);
    }
}
