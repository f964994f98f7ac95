/*
 * Shows the user's bike alerts in a scrolling list fetched from a remote alert-list endpoint. The
 * first call to onCreateView inflates the layout once, binds a RecyclerView to an adapter over
 * listNotif, shows the progress bar and calls initAlaert; later calls return the cached view. Both
 * request methods POST a JSON body with count and page through the shared request queue. Their
 * response listeners parse each entry of data.listAlert into a NotificationObject, append it to
 * listNotif, notify the adapter, then reveal the list and hide the progress bar. getNextData also
 * advances currentPage and toggles isLoadingData around each page.
 */
package id.telkomsel.tbike.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response

import id.telkomsel.tbike.R
import id.telkomsel.tbike.adapter.NotificationAdapter
import id.telkomsel.tbike.extended.DefaultResponseErrorListener
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.`object`.NotificationObject
import id.telkomsel.tbike.service.TbikeRequestQueue

import org.json.JSONException
import org.json.JSONObject

class NotificationFragment : Fragment() {
    
    /**
     * Cached root view, non-null after the first onCreateView, so later calls skip inflation and
     * the initial request.
     */
    private var fragmentView : View? = null
    private var recyclerView : RecyclerView? = null
    private var progressBar : ProgressBar? = null
    private var adapter: NotificationAdapter ?= null
    /**
     * List handed to the adapter; both listeners only append to it, so entries build up across
     * requests and nothing here clears them.
     */
    private val listNotif : ArrayList<NotificationObject> = ArrayList()

    private var isFirstInit = false
    private var totalItemCount = 0
    /**
     * Set when getNextData starts and cleared only after a page parses with a true status; a false
     * status or a JSON error leaves it true.
     */
    private var isLoadingData = false
    private var lastVisibleItem = 0
    /**
     * Page number for the next getNextData call; it changes only after a page parses in full.
     */
    private var currentPage = 1
    private val visibleThreshold = 5


    /**
     * Requests page pageNumber with a count that grows with the page, e.g. page 2 sends count 20
     * and page 3 sends count 30, and appends the parsed alerts to listNotif.
     */
    private fun getNextData(pageNumber: Int) {
        isLoadingData = true

        val jsonObject = JSONObject()
        try {
            jsonObject.put("count", pageNumber * 10)
            jsonObject.put("page", pageNumber)
        } catch (e: JSONException) { e.printStackTrace() }

        val listener : Response.Listener<String> = Response.Listener { response ->
            Log.d("alllllllert", response)
            try {
                val `object` = JSONObject(response)
                if (`object`.getBoolean("status")) {

                    val data = `object`.getJSONObject("data")
                    val nextArray = data.getJSONArray("listAlert")

                    isLoadingData = true

                    // Unlike initAlaert, this loop keeps entries of type 3, and a missing or
                    // non-object "object" field throws and ends the loop. Entries parsed before
                    // that stay in listNotif, but currentPage and isLoadingData are not updated.
                    for (i in 0 until nextArray.length()) {
                        val notification = nextArray.getJSONObject(i)

                        // take some variable first
                        val alertID = notification.getInt("alert_id")
                        val alertType = notification.getInt("alert_type_id")
                        val alertTime = notification.getLong("alert_date")
                        val alertTypeName = notification.getString("alert_type_name")
                        val bikeName = notification.getString("bike_name")
                        val bikeBrandName = notification.getString("bike_brand_name")
                        val bikeModelName = notification.getString("bike_model_name")
                        val bikeLicensePlate = notification.getString("bike_license_plate")

                        var start_time_lastTrip: Long = 0
                        var stop_time_lastTrip: Long = 0
                        val distance_lastTrip:Double
                        // A JSON null lastTrip reads back as the string "null", so such entries
                        // get zero start, stop and distance; otherwise the three values come from
                        // the nested object.
                        distance_lastTrip = if (notification.getString("lastTrip") == "null") {
                            0.toDouble()
                        } else {
                            val lastTripObj = notification.getJSONObject("lastTrip")
                            start_time_lastTrip = lastTripObj.getLong("trip_start_date")
                            stop_time_lastTrip = lastTripObj.getLong("trip_stop_date")
                            lastTripObj.getDouble("total_mileage")
                        }

                        val obj = notification.getJSONObject("object")

                        val notificationObject = NotificationObject(alertID, alertType, alertTime, alertTypeName, bikeName, bikeBrandName, bikeModelName, bikeLicensePlate, start_time_lastTrip, stop_time_lastTrip, distance_lastTrip, obj)

                        listNotif.add(notificationObject)
                    }

                    // Advanced only after the whole page has parsed, so a failed page keeps the
                    // same number for the next call.
                    currentPage ++
                    isLoadingData = false
                     adapter!!.notifyDataSetChanged()

                } else {
                    isLoadingData = true
                    Toast.makeText(context, "status false", Toast.LENGTH_SHORT).show()
                }

            } catch (e: JSONException) { e.printStackTrace() }

            // These lines sit after the try block, so the list is shown and the spinner hidden
            // even when the status is false or parsing threw.
            recyclerView!!.visibility = View.VISIBLE
            progressBar!!.visibility = View.GONE
        }

        // context!! and progressBar!! require the fragment to be attached and its view built when
        // the request is created.
        val req = StringRequestAsJson(
                context,
                jsonObject, //post
                Request.Method.POST,
                "https://bikeapi.example:443/app/mobile_misc/bike_alert_list",
                listener,
                DefaultResponseErrorListener.getInstance(context!!, progressBar!!))

        // 250 * 480 gives an initial timeout of 120000 ms, two minutes, with Volley's default
        // retry count and backoff multiplier.
        req.retryPolicy = DefaultRetryPolicy(
                250 * 480, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        TbikeRequestQueue.getInstance(context).addToRequestQueue(req)


    }

    /**
     * Loads the first batch with count 10 at page 0, and skips entries whose alert_type_id is 3
     * before reading any other field.
     */
    private fun initAlaert() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("count", 10)
            jsonObject.put("page", 0)
        } catch (e: JSONException) { e.printStackTrace() }

        val listener : Response.Listener<String> = Response.Listener { response ->
            Log.d("alllllllert", response)
            try {
                val `object` = JSONObject(response)
                if (`object`.getBoolean("status")) {

                    val data = `object`.getJSONObject("data")
                    val nextArray = data.getJSONArray("listAlert")


                    for (i in 0 until nextArray.length()) {
                        val notification = nextArray.getJSONObject(i)

                        // take some variable first
                        val alertType = notification.getInt("alert_type_id")

                        if(alertType == 3)
                            continue

                        val alertID = notification.getInt("alert_id")
                        val alertTime = notification.getLong("alert_date")
                        val alertTypeName = notification.getString("alert_type_name")
                        val bikeName = notification.getString("bike_name")
                        val bikeBrandName = notification.getString("bike_brand_name")
                        val bikeModelName = notification.getString("bike_model_name")
                        val bikeLicensePlate = notification.getString("bike_license_plate")

                        var start_time_lastTrip: Long = 0
                        var stop_time_lastTrip: Long = 0
                        val distance_lastTrip:Double
                        distance_lastTrip = if (notification.getString("lastTrip") == "null") {
                            0.toDouble()
                        } else {
                            val lastTripObj = notification.getJSONObject("lastTrip")
                            start_time_lastTrip = lastTripObj.getLong("trip_start_date")
                            stop_time_lastTrip = lastTripObj.getLong("trip_stop_date")
                            lastTripObj.getDouble("total_mileage")
                        }

                        // An absent or non-object "object" field leaves an empty JSONObject, so
                        // one such entry does not stop the rest of the batch as it would in
                        // getNextData.
                        var obj = JSONObject()
                        try {
                            obj = notification.getJSONObject("object")
                        } catch (e: JSONException) {
                            // no usable "object": keep the empty one
                        }

                        val notificationObject = NotificationObject(alertID, alertType, alertTime, alertTypeName, bikeName, bikeBrandName, bikeModelName, bikeLicensePlate, start_time_lastTrip, stop_time_lastTrip, distance_lastTrip, obj)

                        listNotif.add(notificationObject)
                    }

                    // The adapter is notified once, after the whole batch is appended. A
                    // JSONException partway through leaves the earlier entries in listNotif
                    // without this notification.
                    adapter!!.notifyDataSetChanged()

                } else {
                  
                    Toast.makeText(context, "status false", Toast.LENGTH_SHORT).show()
                }

            } catch (e: JSONException) { e.printStackTrace() }

            recyclerView!!.visibility = View.VISIBLE
            progressBar!!.visibility = View.GONE
        }

        val req = StringRequestAsJson(
                context,
                jsonObject, //post
                Request.Method.POST,
                "https://bikeapi.example:443/app/mobile_misc/bike_alert_list",
                listener,
                DefaultResponseErrorListener.getInstance(context!!, progressBar!!))

        req.retryPolicy = DefaultRetryPolicy(
                250 * 480, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        TbikeRequestQueue.getInstance(context).addToRequestQueue(req)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null check lets a recreated view reuse the existing list and adapter without calling
        // initAlaert again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_notification, container, false)
            recyclerView = fragmentView!!.findViewById(R.id.recyclerNotif)
            progressBar = fragmentView!!.findViewById(R.id.progressBar)
            // context!! throws if the fragment is not attached. The adapter is given listNotif,
            // which the listeners append to later.
            adapter = NotificationAdapter(context!!, listNotif)

            val mLayoutManager = LinearLayoutManager(context)
            recyclerView!!.layoutManager = mLayoutManager
            recyclerView!!.itemAnimator = DefaultItemAnimator()
            recyclerView!!.adapter = adapter

            // The spinner stays visible until a response listener hides it.
            progressBar!!.visibility = View.VISIBLE
            initAlaert()
        }

        return fragmentView
    }
}
