/*
 * Shows a paged list of alerts of one type, chosen by the alert_type extra. onCreate builds the
 * RecyclerView over listAlert, attaches a scroll listener, then calls initAlertList, which fetches
 * page 0 behind a dialog. Once that answer clears is_first_init, scrolling near the end calls
 * getNextData with current_page. getNextData fetches the next 10 rows, appends them to the same
 * listAlert the adapter reads, and advances current_page. The two flags keep the scroll listener
 * from starting a request while the first page or another page is still pending. Both parsers map
 * each JSON row into a GeoAlertDetailListObject the same way.
 */
package id.telkomsel.tbike.activity

import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.maps.model.LatLng

import id.telkomsel.tbike.R
import id.telkomsel.tbike.adapter.GeoAlertAdapter
import id.telkomsel.tbike.extended.DefaultResponseErrorListener
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.`object`.GeoAlertDetailListObject
import id.telkomsel.tbike.service.TbikeRequestQueue

import org.json.JSONException
import org.json.JSONObject

class GeoAlertListActivity : AppCompatActivity() {

    /**
     * Backing list shared with GeoAlertAdapter by reference. The parsers only append to it and
     * then call notifyDataSetChanged, so rows are never removed or reordered here.
     */
    private val listAlert: ArrayList<GeoAlertDetailListObject> = ArrayList()
    /**
     * Set in onCreate before any request is sent, which is why the response handlers can use
     * adapter!!.
     */
    private var adapter: GeoAlertAdapter? = null

    /**
     * Alert type id from the launching intent, sent as alert_type_id with every page request.
     */
    private var alert_type: Int = 0
    /**
     * True from the start of initAlertList until its success listener runs. While it is true the
     * scroll listener asks for no further page.
     */
    private var is_first_init: Boolean = false;
    /**
     * Guards getNextData against overlapping requests. It is set when a page is asked for and
     * cleared after a parsed answer, a JSON error or a network error. A status-false answer leaves
     * it true, so no further page is asked for after that.
     */
    private var is_loading_data = false;
    /**
     * Refreshed from the layout manager on every scroll event, for the threshold test in
     * onScrolled.
     */
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Page index sent by getNextData. initAlertList requests page 0, so this starts at 1 and is
     * increased only after a status-true page has been parsed, whole or up to a bad row.
     */
    private var current_page: Int = 1
    /**
     * Number of rows from the end at which the next page is fetched. With 10 rows loaded
     * (positions 0 to 9), a fetch starts once position 5 is the last visible row, since 10 <= 5 +
     * 5.
     */
    private val visibleThreshold = 5

    /**
     * Fetches one page of 10 alerts at page index offset and appends its rows to listAlert. The
     * progress bar stays visible until the answer is handled. The error listener resets
     * is_loading_data before passing the error on.
     */
    private fun getNextData(offset: Int) {


        is_loading_data = true;

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Request body holds the page index, a page size of 10 and the alert type, the same fields
        // initAlertList sends for page 0.
        val map = JSONObject()
        map.put("page", offset)
        map.put("count", 10)
        map.put("alert_type_id", alert_type)

        val jsonRequest = StringRequestAsJson(
                this,
                map,
                Request.Method.POST,
                "https://api.example:443/tbike/mobile_misc/bike_alert_detail_list",
                Response.Listener { response ->
                    Log.d("ressssssss", response)
                    // Any missing key or mismatched type throws JSONException. That skips the rest
                    // of the page; the rows parsed before it are shown and the next scroll asks for
                    // the following page.
                    try {
                        val finalResponse = JSONObject(response)
                        // A status-false answer shows a toast and leaves both is_loading_data set
                        // and current_page unchanged.
                        if (finalResponse.getBoolean("status")) {
                            val data = finalResponse.getJSONObject("data")
                            val alertDetailList = data.getJSONArray("alertDetailList")

                            is_loading_data = true;

                            // Each row becomes one GeoAlertDetailListObject, and the route points
                            // in list_location are kept in server order.
                            for (index in 0 until alertDetailList.length()) {
                                val alertDetailListObject = alertDetailList.getJSONObject(index)
                                val alert_id = alertDetailListObject.getInt("alert_id")
                                val alert_date = alertDetailListObject.getLong("alert_date")
                                val alert_type_id = alertDetailListObject.getInt("alert_type_id")
                                val alert_type_name = alertDetailListObject.getString("alert_type_name")
                                val bike_name = alertDetailListObject.getString("bike_name")
                                val bike_brand_name = alertDetailListObject.getString("bike_brand_name")
                                val bike_model_name = alertDetailListObject.getString("bike_model_name")
                                val bike_license_plate = alertDetailListObject.getString("bike_license_plate")
                                val lastTrip = alertDetailListObject.getJSONObject("lastTrip")
                                val trip_start_date = lastTrip.getLong("trip_start_date")
                                val trip_stop_date = lastTrip.getLong("trip_stop_date")

                                val list_location = ArrayList<LatLng>()

                                val list_location_json_array = alertDetailListObject.getJSONArray("list_location")

                                for (index in 0 until list_location_json_array.length()) {

                                    val latLngObject = list_location_json_array.getJSONObject(index)

                                    val latitude = latLngObject.getDouble("latitude")
                                    val longitude = latLngObject.getDouble("longitude")

                                    list_location.add(LatLng(latitude, longitude))
                                }
                                // Set once per row, so the toolbar ends up showing the
                                // alert_type_name of the last row parsed. onCreate leaves it blank
                                // until then.
                                supportActionBar!!.setTitle(alert_type_name)


                                val bike_polygon = ArrayList<LatLng>()

                                // getString turns a JSON null into the text "null", so a null
                                // bike_geofence leaves bike_polygon empty. Any other value must be
                                // an object holding bike_geofence_polygon, or the row fails to
                                // parse.
                                if (alertDetailListObject.getString("bike_geofence") !="null") {

                                    val bike_geofence_object = alertDetailListObject.getJSONObject("bike_geofence")
                                    val bike_polygon_json_arr = bike_geofence_object.getJSONArray("bike_geofence_polygon")

                                    for (index in 0 until bike_polygon_json_arr.length()) {
                                        val latLngObject = bike_polygon_json_arr.getJSONObject(index)

                                        val latitude = latLngObject.getDouble("latitude")
                                        val longitude = latLngObject.getDouble("longitude")
                                        bike_polygon.add(LatLng(latitude, longitude))
                                    }


                                }


                                // This constructor call takes the same arguments in the same order
                                // as the one in initAlertList.
                                val tempAlertListObject = GeoAlertDetailListObject(alert_id, alert_type_id, alert_type_name, bike_name, bike_brand_name, bike_model_name, bike_license_plate, alert_date, trip_start_date, trip_start_date, trip_stop_date, list_location, bike_polygon)
                                listAlert.add(tempAlertListObject)

                            }

                            // Advanced even when the page held no rows, so the next scroll asks
                            // for the page after it.
                            current_page++

                            is_loading_data = false;

                            adapter!!.notifyDataSetChanged()
                        } else {
                            is_loading_data = true;

                            Toast.makeText(this@GeoAlertListActivity, "status false", Toast.LENGTH_SHORT).show()
                        }
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    } catch (e: JSONException) {
                        // On a JSON error the page still counts as read: current_page moves on and
                        // the rows added before the error are shown.
                        current_page++
                        is_loading_data = false
                        adapter!!.notifyDataSetChanged()
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    // The same page is asked for again on the next scroll.
                    is_loading_data = false
                    DefaultResponseErrorListener.getInstance(this, findViewById<ProgressBar>(R.id.progressBar)).onErrorResponse(it)
                }
        )
        // Sets a 120000 ms timeout with one retry and a backoff multiplier of 1, so the second try
        // also waits 120 s. The error listener can therefore be reached only after about 240 s.
        jsonRequest.retryPolicy = DefaultRetryPolicy(120000, 1, 1f)
        // Sent through the app's shared request queue. The listeners run later, after getNextData
        // has returned.
        TbikeRequestQueue.getInstance(this).addToRequestQueue(jsonRequest)
    }

    /**
     * Loads page 0 (10 rows) behind a dialog the user cannot cancel. The dialog is dismissed here
     * on any answer or by DefaultResponseErrorListener on a network error. Until page 0 has
     * answered, is_first_init keeps the scroll listener from asking for page 1.
     */
    private fun initAlertList() {
        is_first_init = true
        val pdg = ProgressDialog.show(
                this,
                "",
                getString(R.string.please_wait),
                true,
                false
        )


        val map = JSONObject()
        try {
            map.put("page", 0)
            map.put("count", 10)
            map.put("alert_type_id", alert_type)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonRequest =
                StringRequestAsJson(
                        this,
                        map,
                        Request.Method.POST,
                        "https://api.example:443/tbike/mobile_misc/bike_alert_detail_list",
                        Response.Listener { response ->
                            Log.d("ressssssss", response)
                            try {
                                val finalResponse = JSONObject(response)
                                // Only a status-true response fills the list.
                                if (finalResponse.getBoolean("status")) {

                                    val data = finalResponse.getJSONObject("data")
                                    val alertDetailList = data.getJSONArray("alertDetailList")
                                    // Uses the same per-row mapping as getNextData. A row that
                                    // fails to parse ends the loop and drops every row after it.
                                    for (index in 0 until alertDetailList.length()) {
                                        val alertDetailListObject = alertDetailList.getJSONObject(index)
                                        val alert_id = alertDetailListObject.getInt("alert_id")
                                        val alert_date = alertDetailListObject.getLong("alert_date")
                                        val alert_type_id = alertDetailListObject.getInt("alert_type_id")
                                        val alert_type_name = alertDetailListObject.getString("alert_type_name")
                                        val bike_name = alertDetailListObject.getString("bike_name")
                                        val bike_brand_name = alertDetailListObject.getString("bike_brand_name")
                                        val bike_model_name = alertDetailListObject.getString("bike_model_name")
                                        val bike_license_plate = alertDetailListObject.getString("bike_license_plate")
                                        val lastTrip = alertDetailListObject.getJSONObject("lastTrip")
                                        val trip_start_date = lastTrip.getLong("trip_start_date")
                                        val trip_stop_date = lastTrip.getLong("trip_stop_date")

                                        val list_location = ArrayList<LatLng>()

                                        val list_location_json_array = alertDetailListObject.getJSONArray("list_location")

                                        for (index in 0 until list_location_json_array.length()) {

                                            val latLngObject = list_location_json_array.getJSONObject(index)

                                            val latitude = latLngObject.getDouble("latitude")
                                            val longitude = latLngObject.getDouble("longitude")

                                            list_location.add(LatLng(latitude, longitude))
                                        }
                                        supportActionBar!!.setTitle(alert_type_name)


                                        val bike_polygon = ArrayList<LatLng>()


                                        // Same null check as in getNextData: a JSON null geofence
                                        // leaves the polygon empty.
                                        if (alertDetailListObject.getString("bike_geofence") !="null") {
                                            val bike_geofence_object = alertDetailListObject.getJSONObject("bike_geofence")
                                            val bike_polygon_json_arr = bike_geofence_object.getJSONArray("bike_geofence_polygon")

                                            for (index in 0 until bike_polygon_json_arr.length()) {
                                                val latLngObject = bike_polygon_json_arr.getJSONObject(index)

                                                val latitude = latLngObject.getDouble("latitude")
                                                val longitude = latLngObject.getDouble("longitude")
                                                bike_polygon.add(LatLng(latitude, longitude))
                                            }

                                        }



                                        val tempAlertListObject = GeoAlertDetailListObject(alert_id, alert_type_id, alert_type_name, bike_name, bike_brand_name, bike_model_name, bike_license_plate, alert_date, trip_start_date, trip_start_date, trip_stop_date, list_location, bike_polygon)
                                        listAlert.add(tempAlertListObject)


                                    }

                                    adapter!!.notifyDataSetChanged()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                // The rows parsed before the bad one are still shown.
                                adapter!!.notifyDataSetChanged()
                            }
                            // Cleared whether the answer was status true, status false or
                            // malformed, so scrolling can page on in all three cases. On a network
                            // error only the ErrorListener runs, so is_first_init stays true and
                            // no later page is ever requested.
                            is_first_init = false
                            pdg.dismiss()
                        },
                        DefaultResponseErrorListener.getInstance(this, pdg)
                )
        // Same retry policy as getNextData: up to two attempts of 120 s each.
        jsonRequest.retryPolicy = DefaultRetryPolicy(120000, 1, 1f)
        TbikeRequestQueue.getInstance(this).addToRequestQueue(jsonRequest)


    }


    /**
     * Sets up the toolbar, reads the alert type, and wires the list and its scroll listener. Only
     * then does it call initAlertList, so adapter is already set when any response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geo_alert_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        title = getString(R.string.title_activity_geo_alert_list)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The back arrow is tinted white with SRC_ATOP, which keeps the drawable's shape and
        // replaces its colour.
        val upArrow = resources.getDrawable(R.drawable.icon_back_arrow_white)
        upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // The toolbar title stays blank here and is later filled from the alert_type_name of
        // parsed rows.
        supportActionBar!!.title = ""

        // The launching intent must carry extras. Bundle.getInt gives 0 when the alert_type key is
        // absent, and 0 is then sent as alert_type_id.
        alert_type = intent.extras.getInt("alert_type")

        // The adapter is given the same listAlert instance the parsers append to.
        adapter = GeoAlertAdapter(this,listAlert)


        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // onScrolled also fires with dx and dy of 0 when the visible range changes after a layout,
        // not only when the user drags.
        findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Fetches only after page 0 has answered, when no page request is pending and the
                // last visible position is within visibleThreshold of the end.
                if (!is_first_init && !is_loading_data && totalItemCount <= (lastVisibleItem + visibleThreshold)){
                    Log.d("current offset"," : "+current_page)
                    is_loading_data = true
                    getNextData(current_page)
                }

            }
        })

        initAlertList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen by finishing it.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
