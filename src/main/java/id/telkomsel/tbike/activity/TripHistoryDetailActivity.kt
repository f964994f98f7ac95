/*
 * Shows the details of one past trip. onCreate reads the trip id from the launching intent, binds
 * the detail views and the alert list, and then asks for the map asynchronously. Once the map is
 * ready, onMapReady sends two POST requests through the shared request queue: one for the trip
 * detail and one for its alerts. The detail callback fills the text views, draws start and finish
 * markers and a red route line, fits the camera to every point and looks up addresses for both
 * ends. The alert callback appends entries to the list the adapter holds and refreshes it.
 */
package id.telkomsel.tbike.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Geocoder
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.akexorcist.googledirection.util.DirectionConverter
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

import id.telkomsel.tbike.R
import id.telkomsel.tbike.adapter.TripDetailAlertAdapter
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.fragment.MySupportMapFragment
import id.telkomsel.tbike.`object`.CurrentObject
import id.telkomsel.tbike.`object`.TripDetailAlertObject
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.toolbox.CommonHandler
import id.telkomsel.tbike.toolbox.DialogBuilder

import java.io.IOException
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Both network callbacks write into the view fields below, so those fields must be bound in
 * onCreate before the map callback can start any request.
 */
class TripHistoryDetailActivity : BaseMapInterceptActivity(),OnMapReadyCallback {
    private var vehicleName:TextView?=null
    private var vehicleBrand:TextView?=null
    private var vehicleNumber:TextView?=null
    private var startTime:TextView?=null
    private var endTime: TextView?=null
    private var startLocation:TextView?=null
    private var endLocation:TextView?=null
    private var distance:TextView?=null
    private var tripDate: TextView?=null
    private var maxSpeed:TextView?=null
    private var avgSpeed:TextView?=null
    private var duration:TextView?=null
    /**
     * getInt yields 0 when the extras hold no "trip_id" key, so a missing id is sent to the server
     * as 0.
     */
    private var trip_id:Int = 0
    private var mapFragment: MySupportMapFragment?=null
    /**
     * Set only in onMapReady, and the detail callback dereferences it with !!. Requests are
     * started from onMapReady so that this field is already filled when they answer.
     */
    private var mMap:GoogleMap?=null
    private var  currentobject:CurrentObject?=null
    private var adapter: TripDetailAlertAdapter?=null
    /**
     * This same list instance is given to the adapter, so adding to it and then calling
     * notifyDataSetChanged is enough to show new alerts.
     */
    private val listAlert:ArrayList<TripDetailAlertObject> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_history_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTitle(R.string.title_activity_trip_history_detail)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The back arrow is tinted white with SRC_ATOP, which keeps the icon's own shape and alpha
        // and only replaces its colour.
        val upArrow = resources.getDrawable(R.drawable.icon_back_arrow_white)
        upArrow
                .setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        currentobject= CurrentObject()
        adapter = TripDetailAlertAdapter(this,listAlert)

        // The !! makes the activity throw at start-up if it was launched without any extras.
        val extras = intent.extras!!
        trip_id = extras.getInt("trip_id")
        tripDate = findViewById(R.id.trip_date)
        vehicleName = findViewById(R.id.vehicle_name)
        vehicleBrand = findViewById(R.id.vehicle_brand)
        vehicleNumber = findViewById(R.id.vehicle_number)
        startTime = findViewById(R.id.start_time)
        startLocation = findViewById(R.id.start_location)
        endTime = findViewById(R.id.end_time)
        endLocation = findViewById(R.id.end_location)
        distance = findViewById(R.id.distance)
        duration =  findViewById(R.id.duration)
        avgSpeed =  findViewById(R.id.avg_speed)
        maxSpeed =  findViewById(R.id.max_speed)
        setNsScroll(findViewById(R.id.nsScroll))

        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter)

        // The cast has a non-null target type, so it throws if the map fragment is absent or of
        // another class.
        mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as MySupportMapFragment
        // Nothing else happens until the map arrives; the data loading continues in onMapReady.
        mapFragment?.getMapAsync(this)

    }

    /**
     * The toolbar's up arrow simply closes this screen, which returns to whatever activity is
     * below it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both requests are started here and not in onCreate because the detail callback needs a
     * non-null mMap to draw on.
     */
    override fun onMapReady(googleMap: GoogleMap ) {
        mMap = googleMap
        getTripDetail(trip_id)
        getAlertList()

    }

    /**
     * Sends the trip id and adds each returned alert to the shared list. Nothing is cleared first,
     * so a second call would add the alerts again.
     */
    private fun getAlertList() {

        val para = JSONObject()
        para.put("trip_id",trip_id)

            val jsonObjRequest = StringRequestAsJson(this, para, Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/trip_alert_list", Response.Listener<String> { response->
                Log.d("resssssssssss",response)
                try {
                    val json_all = JSONObject(response)
                    val data = json_all.getJSONObject("data")
                    // This local name shadows the listAlert field, which is why the add below
                    // qualifies it with this@TripHistoryDetailActivity.
                    val listAlert = data.getJSONArray("listAlert")
                    // With an empty array the length is -1 and the range 0..-1 is empty, so the
                    // loop body never runs.
                    val length = listAlert.length() -1
                    for (i in 0..length){
                        val alert = listAlert.getJSONObject(i)
                        val alert_id = alert.getInt("alert_id")
                        val alert_date = alert.getLong("alert_date")
                        val alert_type_id = alert.getInt("alert_type_id")
                        val alert_type_name    = alert.getString("alert_type_name")
                        val bike_name = alert.getString("bike_name")
                        val bike_brand_name =alert.getString("bike_brand_name")
                        val bike_model_name = alert.getString("bike_model_name")
                        val bike_license_plate = alert.getString("bike_license_plate")

                        var trip_start_date:Long = 0
                        var trip_stop_date:Long=0
                        var   total_mileage:Double =0.toDouble()
                        // When lastTrip holds JSON null, getString returns the text "null" and the
                        // three trip values stay at 0. If the key is missing, the call throws
                        // JSONException and the whole parse stops.
                        if (alert.getString("lastTrip")!="null"){
                            val lastTrip = alert.getJSONObject("lastTrip")

                            trip_start_date = lastTrip.getLong("trip_start_date")
                            trip_stop_date =lastTrip.getLong("trip_stop_date")
                            total_mileage =lastTrip.getDouble("total_mileage")
                        }

                        // A field name that is missing from any alert throws JSONException. Alerts
                        // added before that point stay in the list, but the adapter is not
                        // notified.
                        this@TripHistoryDetailActivity.listAlert.add(TripDetailAlertObject(alert_id,alert_date,alert_type_id,alert_type_name,bike_name,bike_brand_name,bike_model_name,bike_license_plate,trip_start_date,trip_stop_date,total_mileage))
                    }


                    // The spinner is hidden only after a full successful parse. It stays visible
                    // after a JSONException or a network error.
                    findViewById<ProgressBar>(R.id.progressAlert).visibility = View.GONE
                    adapter!!.notifyDataSetChanged()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(this, "Timeout", Toast.LENGTH_SHORT).show()
            })

            // Access the RequestQueue through your singleton class.
            jsonObjRequest.setRetryPolicy(DefaultRetryPolicy(120000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            // The retry policy set just above gives the request a 120000 ms timeout and zero
            // retries, so one failed attempt goes straight to the error listener.
            TbikeRequestQueue.getInstance(this).addToRequestQueue(jsonObjRequest)

    }

    @SuppressLint("SetTextI18n")
    private fun getTripDetail(trip_id: Int) {
        // The dialog is indeterminate and cannot be cancelled by the user. Every branch below
        // dismisses it: success, status false, JSONException and network error.
        val dialogM = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false)

        val para = JSONObject()
        try {
            para.put("trip_id", trip_id)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonObjRequest = StringRequestAsJson(this, para, Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/trip_detail", Response.Listener<String> { response ->
            Log.d("getTripDetail", response)
            try {
                val responseObject = JSONObject(response)
                // A false status skips all drawing and shows the server's message field instead.
                val status = responseObject.getBoolean("status")
                if (status){
                    val data = responseObject.getJSONObject("data")
                    val bike_name = data.getString("bike_name")

                    val bike_type_name = data.getString("bike_type_name")

                    val licensePlate  = data.getString("bike_license_plate")
                    val bike_brand_name = data.getString("bike_brand_name")
                    val startlat = data.getDouble("start_latitude")
                    val  startlong  = data.getDouble("start_longitude")
                    val  endlat  = data.getDouble("end_latitude")
                    val  endlong  = data.getDouble("end_longitude")
                    val  mileage  = data.getDouble("trip_mileage")
                    val  maxspeed  = data.getInt("max_speed")
                    val  avg_speed  = data.getInt("average_speed")
                    // These values are used as epoch milliseconds, because they are assigned
                    // directly to Calendar.timeInMillis.
                    val  trip_date  = data.getLong("trip_date")

                    val start_trip_date =data.getLong("start_trip_date")
                    val   end_trip_date =data.getLong("end_trip_date")

                    val calSt = Calendar.getInstance()
                    val calEt = Calendar.getInstance()
                    val calTo = Calendar.getInstance()
                    calSt.timeInMillis = start_trip_date
                    calEt.timeInMillis = end_trip_date
                    calTo.timeInMillis =trip_date


                    // One digit after the point, with no forced leading zero. For example, 12.34
                    // formats as "12.3" and 0.72 as ".7".
                    val df = DecimalFormat(".#")
                    val mill = end_trip_date-start_trip_date
                    // The trip length is the end time minus the start time. For example, mill =
                    // 5400000 gives toHours 1 and toMinutes 90 % 60 = 30, which is shown as "01 h
                    // 30 m".
                    val durationTxt = String.format(Locale.getDefault(),"%02d h %02d m",
                            TimeUnit.MILLISECONDS.toHours(mill) % 60,
                            TimeUnit.MILLISECONDS.toMinutes(mill) % 60)



                    vehicleName!!.text = bike_name
                    // getString never returns a Kotlin null, but a JSON null arrives as the text
                    // "null". That case leaves the brand label empty.
                    if (bike_brand_name!=null && !bike_brand_name.equals("null")){

                        vehicleBrand!!.text = bike_brand_name
                    }else{

                        vehicleBrand!!.text = ""
                    }
                    vehicleNumber!!.text = licensePlate
                    avgSpeed!!.text =  "$avg_speed Km/h"
                    maxSpeed!!.text =  "$maxspeed  Km/h"

                    duration!!.text = durationTxt
                    distance!!.text = df.format(mileage).toString()+" Km"
                    // Shows the day number, the full month name in the device locale and the year.
                    tripDate!!.text = "${calTo.get(Calendar.DAY_OF_MONTH)} ${calTo.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())} ${calTo.get(Calendar.YEAR)}"
                    // Uses 24-hour time with zero padding. For example, 9:05 in the evening
                    // becomes "21:05".
                    startTime!!.text = String.format(Locale.getDefault(), "%02d:%02d", calSt.get(Calendar.HOUR_OF_DAY), calSt.get(Calendar.MINUTE))
                    endTime!!.text = String.format(Locale.getDefault(), "%02d:%02d", calEt.get(Calendar.HOUR_OF_DAY), calEt.get(Calendar.MINUTE))

                    // The bounds collect the start, the finish and every route point, so the
                    // camera frames the whole trip even if the route strays outside the two ends.
                    val b = LatLngBounds.Builder()

                    val  start = LatLng(startlat,startlong)
                    b.include(start)
                    val  finish = LatLng(endlat,endlong)
                    b.include(finish)
                    val  routePoints :ArrayList<LatLng> = ArrayList<LatLng>()

                    val trip_details = data.getJSONArray("trip_details")
                    // An empty trip_details array gives the range 0..-1, so the route is empty and
                    // the bounds hold only the start and finish.
                    val lengthDetail = trip_details.length() -1
                    (0..lengthDetail).forEach { i ->
                        val trip_detail = trip_details.getJSONObject(i)
                        val lat = trip_detail.getDouble("latitude")
                        val lng = trip_detail.getDouble("longitude")

                        val pointer = LatLng(lat,lng)
                        b.include(pointer)
                        routePoints.add(pointer)
                    }
                    // The padding is 40 dp converted to pixels, which keeps the markers off the
                    // map edges.
                    val camera = CameraUpdateFactory.newLatLngBounds(b.build(), CommonHandler.dpToPx(this@TripHistoryDetailActivity,40))
                    mMap!!.moveCamera(camera)
                    // The same update is applied twice: the instant move places the camera at
                    // once, and the animation then runs toward the same target.
                    mMap!!.animateCamera(camera)


                    mMap!!.addMarker(MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_active)))
                     mMap!!.addMarker(MarkerOptions().position(finish).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_ws)))

                    // The line width is 2 and the colour is red. The line is drawn only through
                    // the trip_details points, so the start and finish are connected only if they
                    // appear in that list.
                    val polylineOptions =  DirectionConverter.createPolyline(this@TripHistoryDetailActivity, routePoints, 2, Color.RED)
                    mMap!!.addPolyline(polylineOptions)

                    val geocoder = Geocoder(this@TripHistoryDetailActivity)
                    try {
                        // Each lookup asks for at most one address. An empty result falls through
                        // to the unknown-location text below.
                        val addressstart = geocoder.getFromLocation(startlat, startlong, 1)
                        val addressfinish = geocoder.getFromLocation(endlat, endlong, 1)
                        // A point with no address is shown as an unknown location.
                        if (addressstart.size > 0) {
                            // The label is the first address line followed by the locality,
                            // separated by a comma.
                            val s1 =  addressstart[0].getAddressLine(0)
                            val s2 =  addressstart[0].locality
                            startLocation!!.text = "$s1, $s2"
                        } else
                            startLocation!!.text = getString(R.string.unknown_location)

                        if (addressfinish.size > 0) {
                            val f1 =  addressfinish[0].getAddressLine(0)
                            val f2 =  addressfinish[0].locality
                            endLocation!!.text = "$f1, $f2"
                        } else
                            endLocation!!.text = getString(R.string.unknown_location)
                    } catch (e: IOException) {
                        // On IOException both location labels keep whatever text they already had.
                        // The rest of the screen has already been filled at this point.
                        e.printStackTrace()
                    }


                    dialogM.dismiss()
                }else{
                    dialogM.dismiss()
                    // Read only in the false-status branch. A missing message key throws and is
                    // handled by the JSONException catch below.
                    val message = responseObject.getString("message")
                    DialogBuilder(this@TripHistoryDetailActivity,message).show_and_dismiss()
                }




            } catch (e: JSONException) {
                // A parse failure anywhere above ends the handler here. Views filled before the
                // failure keep their values, and only the dialog is closed.
                e.printStackTrace()
                dialogM.dismiss()
            }

        }, Response.ErrorListener { error ->
            dialogM.dismiss()
            // A network error or timeout shows a connection-problem dialog with try-again and
            // cancel buttons.
            DialogBuilder(this@TripHistoryDetailActivity, getString(R.string.connection_problem_try))
                    .show_with_dualbutton(getString(R.string.try_again), Callable<Void> {
                        null
                    }, getString(R.string.cancel), null)



        })
        // Access the RequestQueue through your singleton class.
        jsonObjRequest.setRetryPolicy(DefaultRetryPolicy(120000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Uses the same two-minute timeout and zero retries as the alert request.
        TbikeRequestQueue.getInstance(this).addToRequestQueue(jsonObjRequest)
    }
}
