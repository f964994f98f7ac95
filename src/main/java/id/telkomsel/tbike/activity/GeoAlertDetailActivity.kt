/*
 * Shows the details of one geofence alert: it loads the alert from the backend, fills in the trip
 * summary, draws the route, markers and geofence on a Google map, and then lists the trip's other
 * alerts. Control runs in a fixed chain: onCreate binds the views and the adapter and asks for the
 * map, onMapReady stores the map and calls getDetailData, and that request's listener calls
 * getAlertList with the trip_id it received. listAlert is shared by reference with the
 * RecyclerView adapter, so getAlertList fills it in place and then notifies the adapter. Reverse
 * geocoding of the route's start and end runs on a separate thread, and its results are posted
 * back to the UI thread.
 */
package id.telkomsel.tbike.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Geocoder
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v4.content.ContextCompat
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
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions

import id.telkomsel.tbike.R
import id.telkomsel.tbike.adapter.TripDetailAlertAdapter
import id.telkomsel.tbike.extended.DefaultResponseErrorListener
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.`object`.TripDetailAlertObject
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.toolbox.CommonHandler

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnMapReadyCallback so that the detail request starts only after mMap is set, because
 * the response listener dereferences mMap with !!.
 */
class GeoAlertDetailActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Read from the launching intent's extras in onCreate and posted as alert_id in getDetailData;
     * it stays 0 until onCreate runs.
     */
    private var alert_id: Int = 0
    private var geocoder: Geocoder? = null
    private var mMap: GoogleMap? = null
    private var progressBar: ProgressBar? = null
    private var startTime: TextView? = null
    private var endTime: TextView? = null
    private var tripDate: TextView? = null
    private var startLocation: TextView? = null
    private var endLocation: TextView? = null
    private var vehicleName: TextView? = null
    private var vehicleBrand: TextView? = null
    private var vehicleNumber: TextView? = null
    private var distance: TextView? = null
    private var duration: TextView? = null
    private var avgSpeed: TextView? = null
    private var maxSpeed: TextView? = null
    /**
     * The same list instance backs the adapter created in onCreate; entries are only appended in
     * this class.
     */
    private val listAlert = ArrayList<TripDetailAlertObject>()
    private var adapter: TripDetailAlertAdapter? = null

    /**
     * Posts the trip id, reads data.listAlert, turns each element into a TripDetailAlertObject
     * appended to listAlert, then hides the list's own spinner and refreshes the adapter.
     */
    private fun getAlertList(tripId: Int) {
        val params = JSONObject()
        params.put("trip_id", tripId)

        val request = StringRequestAsJson(this, params, Request.Method.POST,
                "https://backend.example:443/tbike/mobile_mytbike/trip_alert_list",
                Response.Listener {
                    Log.d("resssssssssss", it)

                    try {
                        val jsonObject = JSONObject(it)
                        val alertArray = jsonObject.getJSONObject("data").getJSONArray("listAlert")
                        val length = alertArray.length()

                        for (i in 0 until length) {
                            val alertObject = alertArray.getJSONObject(i)
                            val alert_id = alertObject.getInt("alert_id")
                            val alert_date = alertObject.getLong("alert_date")
                            val alert_type_id = alertObject.getInt("alert_type_id")
                            val alert_type_name = alertObject.getString("alert_type_name")
                            val bike_name = alertObject.getString("bike_name")
                            val bike_brand_name = alertObject.getString("bike_brand_name")
                            val bike_model_name = alertObject.getString("bike_model_name")
                            val bike_license_plate = alertObject.getString("bike_license_plate")

                            var date = 0L
                            var stopDate = 0L
                            var mileage = 0.0

                            // Android's JSONObject.getString turns a JSON null into the text
                            // "null", so this detects a missing trip; the trip's start, stop and
                            // mileage then stay 0.
                            if (!alertObject.getString("lastTrip").equals("null")) {
                                val lastTripObject = alertObject.getJSONObject("lastTrip")
                                date = lastTripObject.getLong("trip_start_date")
                                stopDate = lastTripObject.getLong("trip_stop_date")
                                mileage = lastTripObject.getDouble("total_mileage")
                            }

                            val tripDetailAlertObject: TripDetailAlertObject = TripDetailAlertObject(alert_id, alert_date,
                                    alert_type_id, alert_type_name, bike_name, bike_brand_name,
                                    bike_model_name, bike_license_plate, date, stopDate, mileage)

                            listAlert.add(tripDetailAlertObject)
                        }

                        val progressBar = findViewById<ProgressBar>(R.id.progressAlert)
                        progressBar.visibility = View.GONE
                        // adapter is assigned in onCreate, which always runs before this response
                        // can arrive.
                        adapter!!.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    // Every Volley failure, whatever its cause, shows the same short toast, and
                    // the list spinner is left as it is.
                    Toast.makeText(this@GeoAlertDetailActivity, "Timeout", Toast.LENGTH_SHORT).show()
                }
        )

        // 120 000 ms timeout, zero retries, backoff multiplier 1.0.
        request.retryPolicy = DefaultRetryPolicy(120000, 0, 1.0f)
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Posts alert_id, then fills the text views, draws the map overlays and starts getAlertList
     * from the response; a false status or any JSONException only hides the main spinner.
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    private fun getDetailData() {
        val params = JSONObject()
        params.put("alert_id", alert_id)

        val listener = Response.Listener<String> {
            try {
                Log.d("rrrrrrrrrrrrr", it)

                val jsonObject = JSONObject(it)

                if (jsonObject.getBoolean("status")) {
                    val alertDetail = jsonObject.getJSONObject("data").getJSONObject("alertDetail")

                    val alertDate = alertDetail.getLong("alert_date")
                    alertDetail.getInt("alert_type_id")
                    // A JSON null speed shows as "0 Km/h" instead of failing the parse.
                    val averageSpeed = if (alertDetail.isNull("average_speed")) 0 else alertDetail.getInt("average_speed")
                    val maxSpeed = if (alertDetail.isNull("max_speed")) 0 else alertDetail.getInt("max_speed")
                    val alertTypeName = alertDetail.getString("alert_type_name")
                    val bikeBrandName = alertDetail.getString("bike_brand_name")
                    val bikeLicensePlate = alertDetail.getString("bike_license_plate")
                    val bikeModelName = alertDetail.getString("bike_model_name")
                    val bikeName = alertDetail.getString("bike_name")
                    val tripId = alertDetail.getInt("trip_id")

                    // getJSONObject throws on a null lastTrip. The catch then hides the spinner
                    // before anything is drawn and before getAlertList is called, so the alert
                    // list is not loaded either.
                    val lastTripObject = alertDetail.getJSONObject("lastTrip")

                    val startDate = lastTripObject.getLong("trip_start_date")
                    val stopDate = lastTripObject.getLong("trip_stop_date")
                    val mileage = lastTripObject.getDouble("total_mileage")

                    // miles to kilometres
                    val realMileage = mileage * 1.60934

                    // Sent before the map is drawn; its progress is shown by the separate
                    // progressAlert spinner.
                    getAlertList(tripId)

                    (findViewById<TextView>(R.id.alertType)).text = "$alertTypeName Violation Alert"

                    // Collects both the route points and the geofence polygon points, so the
                    // camera fits both.
                    val builder = LatLngBounds.Builder()
                    val list = ArrayList<LatLng>()
                    val listLocation = alertDetail.getJSONArray("list_location")

                    for (i in 0 until listLocation.length()) {
                        val `object` = listLocation.getJSONObject(i)
                        val lat = `object`.getDouble("latitude")
                        val lon = `object`.getDouble("longitude")
                        val sta = `object`.getInt("status")

                        val point = LatLng(lat, lon)
                        list.add(point)
                        builder.include(point)

                        // Points with status 1 get an extra yellow alert marker, and they stay
                        // part of the route polyline as well.
                        if (sta == 1)
                            mMap!!.addMarker(MarkerOptions()
                                    .position(LatLng(lat, lon))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_alert_yellow)))
                    }

                    // list_location must hold at least one point: the first point is the start
                    // marker and the last is the finish marker. An empty one is handled as a null
                    // lastTrip is, by the catch below.
                    if (list.isEmpty()) throw JSONException("list_location is empty")
                    val firstLatitude = list[0].latitude
                    val firstLongitude = list[0].longitude
                    val lastLatitude = list[list.size - 1].latitude
                    val lastLongitude = list[list.size - 1].longitude

                    val start = Calendar.getInstance()
                    start.timeInMillis = startDate
                    val end = Calendar.getInstance()
                    end.timeInMillis = stopDate

                    val date = Calendar.getInstance()
                    date.timeInMillis = alertDate

                    // "M" gives the month number without zero padding, and the date shown is the
                    // alert time, not the trip start.
                    val dateFormat = SimpleDateFormat("dd M yyyy")
                    val timeFormat = SimpleDateFormat("HH:mm")

                    // For example, a diff of 5 400 000 ms gives toHours 1 and toMinutes 90, and 90
                    // % 60 = 30, so the text is "01 h 30 m".
                    val diff: Long = end.timeInMillis - start.timeInMillis
                    val format = String.format(
                            Locale.getDefault(),
                            "%02d h %02d m",
                            TimeUnit.MILLISECONDS.toHours(diff) % 60,
                            TimeUnit.MILLISECONDS.toMinutes(diff) % 60)

                    tripDate!!.text = dateFormat.format(date.time)
                    vehicleName!!.text = bikeName
                    vehicleBrand!!.text = "$bikeBrandName $bikeModelName"
                    vehicleNumber!!.text = bikeLicensePlate
                    startTime!!.text = timeFormat.format(start.time)
                    endTime!!.text = timeFormat.format(end.time)
                    // With total_mileage 10.0, realMileage is 16.0934, shown as "16.09 Km" with
                    // the default locale's decimal separator.
                    distance!!.text = String.format("%.2f Km", realMileage)
                    duration!!.text = format
                    avgSpeed!!.text = "$averageSpeed Km/h"
                    // this. is needed because the local maxSpeed Int shadows the TextView field.
                    this.maxSpeed!!.text = "$maxSpeed Km/h"
                    supportActionBar!!.title = alertTypeName

                    // The geocoder may ask the network, so it runs on a thread of its own and the
                    // addresses are shown back on the main thread.
                    Thread {
                        try {
                            // Asks for at most one address per point. An IOException skips the UI
                            // update, so both location views keep their layout text.
                            val listAddress = geocoder!!.getFromLocation(firstLatitude, firstLongitude, 1)
                            val listAddress2 = geocoder!!.getFromLocation(lastLatitude, lastLongitude, 1)

                            runOnUiThread {
                                // Both lookups must return an address; if either is empty, both
                                // views show the invalid-location message.
                                if (null != listAddress && listAddress.size > 0 && (null != listAddress2 && listAddress2.size > 0)) {

                                    val address = listAddress[0]
                                    val address2 = listAddress2[0]

                                    startLocation!!.text = address.getAddressLine(0)
                                    endLocation!!.text = address2.getAddressLine(0)
                                } else {
                                    startLocation!!.text = getString(R.string.error_invalid_location)
                                    endLocation!!.text = getString(R.string.error_invalid_location)
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }.start()

                    // Start and finish markers use the first and last route points; a one-point
                    // route puts both at the same place.
                    mMap!!.addMarker(MarkerOptions().position(LatLng(firstLatitude, firstLongitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_motor_active)))
                    mMap!!.addMarker(MarkerOptions().position(LatLng(lastLatitude, lastLongitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_ws)))

                    val opt = PolygonOptions()
                    opt.fillColor(ContextCompat.getColor(this, R.color.opacity_red))
                    opt.strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                    opt.strokeWidth(2f)

                    // Uses the same "null" text check as the lastTrip test, so the polygon is
                    // added only when a geofence exists.
                    if (!alertDetail.getString("bike_geofence").equals("null")) {
                        val listGeofence = alertDetail.getJSONObject("bike_geofence").getJSONArray("bike_geofence_polygon")

                        for (i in 0 until listGeofence.length()) {
                            val `object` = listGeofence.getJSONObject(i)
                            val lat = `object`.getDouble("latitude")
                            val lon = `object`.getDouble("longitude")

                            val point = LatLng(lat, lon)
                            opt.add(point)
                            builder.include(point)
                        }

                        mMap!!.addPolygon(opt)
                    }

                    // Padding is 40 dp converted to pixels. The bounds hold at least one route
                    // point, because an empty list_location throws earlier.
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), CommonHandler.dpToPx(this, 40))

                    // The route is drawn in red through the points in list_location order.
                    mMap!!.addPolyline(DirectionConverter.createPolyline(this, list, 2, Color.RED))

                    // Moving to bounds with padding needs a laid-out map, so the camera change
                    // waits for the map-loaded callback.
                    mMap!!.setOnMapLoadedCallback {
                        mMap!!.moveCamera(cameraUpdate)
                        mMap!!.animateCamera(cameraUpdate)
                    }
                }

                // Reached both on success and when status is false.
                progressBar!!.visibility = View.GONE
            } catch (e: JSONException) {
                e.printStackTrace()

                progressBar!!.visibility = View.GONE
            }
        }

        // progressBar is non-null here because onCreate assigns it before getMapAsync can lead to
        // this call.
        val errorListener = DefaultResponseErrorListener.getInstance(this, progressBar!!)

        val request = StringRequestAsJson(this, params, Request.Method.POST, "https://backend.example:443/tbike/mobile_misc/bike_alert_detail", listener, errorListener)

        // 120 000 ms timeout with one retry, unlike the alert list request, which has none.
        request.retryPolicy = DefaultRetryPolicy(120000, 1, 1.0f)
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Binds the views and the adapter before calling getMapAsync, because the network callbacks
     * that follow write to these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geo_alert_detail)
        setTitle(R.string.title_activity_geo_alert_detail)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The back arrow is tinted white with SRC_ATOP; the title stays blank until the detail
        // response sets it to the alert type name.
        val upArrow = resources.getDrawable(R.drawable.icon_back_arrow_white)
        upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.title = ""

        geocoder = Geocoder(this)

        val extras = intent.extras
        // extras!! throws if the activity is started without extras, and Bundle.getInt returns 0
        // when the key is absent.
        alert_id = extras!!.getInt("alert_id")

        adapter = TripDetailAlertAdapter(this, listAlert)

        progressBar = findViewById(R.id.progress_bar)
        tripDate = findViewById(R.id.trip_date)
        vehicleName = findViewById(R.id.vehicle_name)
        vehicleBrand = findViewById(R.id.vehicle_brand)
        vehicleNumber = findViewById(R.id.vehicle_number)
        startLocation = findViewById(R.id.start_location)
        startTime = findViewById(R.id.start_time)
        endTime = findViewById(R.id.end_time)
        endLocation = findViewById(R.id.end_location)
        distance = findViewById(R.id.distance)
        duration = findViewById(R.id.duration)
        avgSpeed = findViewById(R.id.avg_speed)
        maxSpeed = findViewById(R.id.max_speed)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        // The map callback drives everything that follows: onMapReady calls getDetailData.
        mapFragment.getMapAsync(this)

    }

    /**
     * Stores the map first, because getDetailData's listener adds markers, polylines and polygons
     * to mMap.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        getDetailData()
    }

    /**
     * The toolbar's up button closes this screen instead of navigating to a parent activity.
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
}
