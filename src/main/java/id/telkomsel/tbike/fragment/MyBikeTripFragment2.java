/*
 * Shows a bike's trip history for a user-picked date range and loads it page by page from a JSON
 * web service. onCreateView sets the shared static context, loading view, list and adapter, and
 * the default range of yesterday to today, then loads page 0. Date pickers replace either end of
 * the range and reload from page 0. getTripHistory posts the bike id, range and page, and appends
 * parsed trips to the static list. It also updates TripHistoryActivity2's page count and its
 * pageWorking and paging flags. getTripHistory and getTripHistoryPagination rely on statics set in
 * onCreateView, so they must not run before it.
 */
package id.telkomsel.tbike.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.TripHistoryActivity2;
import id.telkomsel.tbike.adapter.TripHistoryAdapter;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.TripObject;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;
import id.telkomsel.tbike.utility.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBikeTripFragment2 extends Fragment{


    /**
     * Same pattern that DateUtil.formatDate is given in getTripHistory, so text written with it
     * can be parsed back there.
     */
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Captured once when the fragment is created; onCreateView formats it as the default end date.
     */
    public Calendar cal = Calendar.getInstance();
    /**
     * Static so the static request methods can reach a context. It is set on each onCreateView.
     */
    private static Context mContext;
    private EditText inputStart, inputEnd;
    private RecyclerView recyclerTrip;
    /**
     * Public and static; getTripHistory shows it at request start and hides it on every response
     * and error path.
     */
    public static LinearLayout containerLoading;

    /**
     * Starts at 0 and is changed only by readBundle when arguments exist.
     */
    private static Integer bikeId = 0;
    /**
     * The current range in dd-MM-yyyy form; pagination requests reuse these values so every page
     * belongs to the same range.
     */
    private static String selectedStartDate = "", selectedEndDate = "";
    /**
     * Shared by every instance and kept across onCreateView calls; the adapter built there wraps
     * this same list, so changes show after notifyDataSetChanged.
     */
    private static List<TripObject> tripList = new ArrayList<>();
    private static TripHistoryAdapter tripHistoryAdapter;


    /**
     * Sends one page request and handles the reply asynchronously. When withClearList is true, a
     * successful reply replaces the list; when it is false, the reply's trips are appended after
     * the current ones.
     */
    public static void getTripHistory(String sd, String ed, int page, final boolean withClearList) {
        containerLoading.setVisibility(View.VISIBLE);
        JSONObject body = new JSONObject();
        try {
            body.put("bike_id", bikeId);
            // The dd-MM-yyyy text is turned into a number through
            // DateUtil.formatDate(...).getTime() before it is sent. If a JSONException is thrown,
            // the body may be sent with only some of its keys.
            body.put("start_date", DateUtil.formatDate(sd, "dd-MM-yyyy").getTime());
            body.put("end_date", DateUtil.formatDate(ed, "dd-MM-yyyy").getTime());
            body.put("page", page);
            // Page size: each request asks for 5 trips.
            body.put("count", 5);
        } catch (JSONException e) {
            Log.d("p-getTripHistory", e.getMessage(), e);
        }


        StringRequestAsJson getTripHistory = new StringRequestAsJson(mContext, body, Request.Method.POST,
                "https://trips.example:443/tbike/mobile_mytbike/trip_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getTripHistory", response);
                        containerLoading.setVisibility(View.GONE);
                        try {
                            JSONObject res = new JSONObject(response);
                            // When status is false, the server message is shown in a dialog and
                            // the list and adapter stay as they were.
                            if (res.getBoolean("status")) {
                                //clear list
                                if (withClearList) tripList.clear();
                                //get trip detail object
                                JSONObject jodata = res.getJSONObject("data");
                                // Any missing key or wrong type from here on throws JSONException
                                // and goes to the catch. Trips already added in this loop stay in
                                // the list, but the adapter is not notified of them.
                                JSONArray jaTripList = jodata.getJSONArray("listTrip");
                                // Refreshed from every successful reply so TripHistoryActivity2
                                // has the current page total for its paging.
                                TripHistoryActivity2.maxPageCount = jodata.getLong("page_count");

                                for (int i = 0; i < jaTripList.length(); i++) {
                                    JSONObject obj = jaTripList.getJSONObject(i);
                                    int tripId = obj.getInt("trip_id");
                                    Double startLatitude = obj.getDouble("start_latitude");
                                    Double startLongitude = obj.getDouble("start_longitude");
                                    Double endLatitude = obj.getDouble("end_latitude");
                                    Double endLongitude = obj.getDouble("end_longitude");
                                    Double tripMileage = obj.getDouble("trip_mileage");
                                    Long tripDate = obj.getLong("trip_date");
                                    Long startTripDate = obj.getLong("start_trip_date");
                                    Long endTripDate = obj.getLong("end_trip_date");

                                    // The trip's recorded points become LatLng entries in the same
                                    // order as the server array; an empty array gives an empty
                                    // path.
                                    JSONArray tripListArray = obj.getJSONArray("trip_details");
                                    ArrayList<LatLng> latLngList = new ArrayList<>();
                                    for (int x = 0; x < tripListArray.length(); x++) {
                                        JSONObject objLatLng = tripListArray.getJSONObject(x);
                                        Double lat = objLatLng.getDouble("latitude"),
                                                lng = objLatLng.getDouble("longitude");
                                        latLngList.add(new LatLng(lat, lng));
                                    }

                                    TripObject item = new TripObject(
                                            tripId, startLatitude, startLongitude, endLatitude, endLongitude, tripMileage, tripDate,
                                            startTripDate, endTripDate, latLngList
                                    );
                                    // Appended in server order, after any trips kept from earlier
                                    // pages.
                                    tripList.add(item);
                                }
                                //refresh adapter
                                tripHistoryAdapter.notifyDataSetChanged();

                            } else {
                                new DialogBuilder(mContext, res.getString("message")).show_and_dismiss();
                            }
                        } catch (JSONException e) {
                            // Hides the loading view again on a parse failure; the success path
                            // already did this above, so the view ends hidden either way.
                            containerLoading.setVisibility(View.GONE);
                            Log.d("getTripHistory", e.getMessage(), e);
                        }
                        // Reached after success, a false status or a parse error, so the paging
                        // busy flag is always cleared once a reply is handled.
                        TripHistoryActivity2.pageWorking = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        containerLoading.setVisibility(View.GONE);
                        Log.d("err-getTripHistory", error.getMessage(), error);
                        // Network and server errors clear the same flag; the list is left
                        // unchanged.
                        TripHistoryActivity2.pageWorking = false;
                    }
                }
        );
        // Only queues the request; the listeners above run later, when the reply arrives.
        TbikeRequestQueue.getInstance(mContext).addToRequestQueue(getTripHistory);
    }

    /**
     * Next page for the range already chosen, appended without clearing.
     */
    public static void getTripHistoryPagination(int page) {
        getTripHistory(selectedStartDate, selectedEndDate, page, false);
    }



    /**
     * Puts the bike id in the arguments, where readBundle picks it up during onCreateView.
     */
    public static MyBikeTripFragment2 newInstance(Integer bikeId) {
        Bundle args = new Bundle();
        args.putInt("bike_id",bikeId);
        MyBikeTripFragment2 fragment = new MyBikeTripFragment2();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With null arguments the static bikeId keeps its last value, which is 0 if it was never set.
     */
    private void readBundle(Bundle args) {
        if (args != null) {
            bikeId = args.getInt("bike_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must happen before getTripHistory below, which uses mContext to build and queue the
        // request.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_mybike_trip_history, container, false);
        readBundle(getArguments());


        // A new adapter over the same static list on every view creation; the static reference is
        // what the response handler notifies.
        tripHistoryAdapter = new TripHistoryAdapter(getContext(), tripList);
        inputStart = view.findViewById(R.id.input_start_date);
        inputEnd = view.findViewById(R.id.input_end_date);
        recyclerTrip = view.findViewById(R.id.recycler_trip_history);
        // Assigned before getTripHistory shows it, since that call dereferences this static field.
        containerLoading = view.findViewById(R.id.containerLoading);
        containerLoading.setVisibility(View.GONE);
        recyclerTrip.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerTrip.setNestedScrollingEnabled(false);
        recyclerTrip.setAdapter(tripHistoryAdapter);

        inputStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = showDatePicker(999);
                dialog.show();
            }
        });
        inputEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = showDatePicker(9999);
                dialog.show();
            }
        });

        // Default range is yesterday to today. The start is the current day minus one day, and
        // both ends are written in the dd-MM-yyyy form.
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DAY_OF_MONTH, -1);
        inputStart.setText(dateFormat.format(calYesterday.getTime()));
        inputEnd.setText(dateFormat.format(cal.getTime()));
        selectedStartDate = dateFormat.format(calYesterday.getTime());
        selectedEndDate = dateFormat.format(cal.getTime());
        // The first load asks for page 0 and clears old results; paging is reset to 1 with every
        // fresh page-0 load.
        getTripHistory(selectedStartDate, selectedEndDate, 0, true);
        TripHistoryActivity2.paging = 1;

        return view;
    }

    /**
     * Flag 999 builds the start-date picker; any other value builds the end-date picker. Both open
     * at today, and both limit picks to the range from three months back to now.
     */
    private DatePickerDialog showDatePicker(int flag){
        DatePickerDialog dialog;
        if (flag == 999) {
            Calendar c = Calendar.getInstance();
            Calendar cmin = Calendar.getInstance();
            cmin.add(Calendar.MONTH, -3);
            dialog = new DatePickerDialog(getContext(), startDateListener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMinDate(cmin.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        } else {
            Calendar c = Calendar.getInstance();
            Calendar cmin = Calendar.getInstance();
            cmin.add(Calendar.MONTH, -3);
            dialog = new DatePickerDialog(getContext(), endDateListener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMinDate(cmin.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        }
        return dialog;
    }

    /**
     * Handles the start date and reloads the range from page 0 only when the picked day passes the
     * three-month check.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar cmin = Calendar.getInstance();
            cmin.add(Calendar.MONTH, -3);

            // DatePicker months are zero-based, so 1 is added. For example, month 2 and day 5
            // become "03" and "05", giving "05-03-" plus the year, which matches dateFormat.
            String m = String.format("%02d", (month + 1));
            String d = String.format("%02d", dayOfMonth);
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.YEAR, year);
            cc.set(Calendar.MONTH, month);
            cc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The picked day is moved to 23:59 so the whole day counts. On the day exactly three
            // months back, 23:59 is usually still after the cutoff, so that day is accepted; the
            // day before it is not.
            cc.set(Calendar.HOUR_OF_DAY, 23);
            cc.set(Calendar.MINUTE, 59);

            // cmin is now minus three months, the same bound the picker uses as its minimum date.
            if (cc.getTimeInMillis() > cmin.getTimeInMillis()) {
                selectedStartDate = d + "-" + m + "-" + year;
                inputStart.setText(selectedStartDate);
                getTripHistory(selectedStartDate, selectedEndDate, 0, true);
                TripHistoryActivity2.paging = 1;
            } else {
                // Rejected picks keep the previous range and send no request.
                Toast.makeText(getContext(), "Maksimal 3 bulan sebelumnya", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Same check and reload as the start listener, but it writes the end of the range.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar cmin = Calendar.getInstance();
            cmin.add(Calendar.MONTH, -3);

            String m = String.format("%02d", (month + 1));
            String d = String.format("%02d", dayOfMonth);
            Calendar cc = Calendar.getInstance();
            cc.set(Calendar.YEAR, year);
            cc.set(Calendar.MONTH, month);
            cc.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cc.set(Calendar.HOUR_OF_DAY, 23);
            cc.set(Calendar.MINUTE, 59);

            // Passing picks update the end date, keep the current start date and reload from page
            // 0 with clearing.
            if (cc.getTimeInMillis() > cmin.getTimeInMillis()) {
                selectedEndDate = d + "-" + m + "-" + year;
                inputEnd.setText(selectedEndDate);
                getTripHistory(selectedStartDate, selectedEndDate, 0, true);
                TripHistoryActivity2.paging = 1;
            } else {
                Toast.makeText(getContext(), "Maksimal 3 bulan sebelumnya", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
