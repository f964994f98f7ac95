/*
 * Shows the user's bikes as markers on a map, with the user's own position and a horizontal list
 * of latest activity, and keeps the bike markers current by polling the server. onCreateView
 * inflates the layout, wires the list adapter and buttons, requests the subscription summary and
 * asks the map fragment for its map. onMapReady then loads the bikes once through getBikeLocation,
 * whose success starts the repeating refreshBikeLocation chain, and registers this fragment for
 * position pushes through HomeInterface. Each pushed position replaces the position marker, refits
 * the camera, installs info windows that reverse-geocode addresses, and sends device details until
 * the session records that they were sent. listMarker and listMyTbike are filled by the first load
 * and read by the refresh, the camera fit and the adapter, while active and refreshLoop decide
 * which refresh chain may go on across pause, stop and resume.
 */
package id.telkomsel.tbike.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import id.telkomsel.tbike.R
import id.telkomsel.tbike.activity.FeedsActivity
import id.telkomsel.tbike.activity.LoginActivity
import id.telkomsel.tbike.activity.TripHistoryActivity2
import id.telkomsel.tbike.adapter.LatestActivityAdapter
import id.telkomsel.tbike.app.Constant
import id.telkomsel.tbike.app.SessionHandler
import id.telkomsel.tbike.app.SettingsHandler
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.interfaces.HomeInterface
import id.telkomsel.tbike.model.RequestResponse
import id.telkomsel.tbike.model.SubscriptionSummary
import id.telkomsel.tbike.`object`.CurrentObject
import id.telkomsel.tbike.`object`.MyTbikeObject
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.service.VerifyEmailService
import id.telkomsel.tbike.toolbox.DialogBuilder

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Code that uses mMap with !! needs onMapReady to have run first, since mMap stays null until
 * then. Bike markers carry their MyTbikeObject as tag and the position marker carries the string
 * "current"; info windows and clicks choose their branch by that tag.
 */
class HomeFragment : Fragment(), OnMapReadyCallback, HomeInterface.OnCurrentLocationUpdated {

    private var fragmentView: View? = null
    private var mMap: GoogleMap? = null
    /**
     * Holds bike markers only, never the position marker. It is cleared in onCreateView, filled by
     * getBikeLocation, and searched by bike_id in refreshBikeLocation.
     */
    private val listMarker = ArrayList<Marker>()
    /**
     * The user's position marker, replaced on each position push. When it is non-null in
     * onMapReady, an earlier view already had a position.
     */
    private var lastmarker: Marker? = null
    private var session: SessionHandler? = null
    private var settings: SettingsHandler? = null
    private var verifyEmailService: VerifyEmailService? = null
    private var currentobject: CurrentObject? = null
    private var recyclerLatestActivity: RecyclerView? = null
    /**
     * The same list instance is given to LatestActivityAdapter, so items are added here and shown
     * after notifyDataSetChanged. With showWeather on, its first entry is a placeholder built from
     * the current coordinates.
     */
    private var listMyTbike = ArrayList<MyTbikeObject>()
    private var feedsLayout: LinearLayout? = null
    private var adapter: LatestActivityAdapter? = null
    private var mapCenter: ImageView? = null
    private var mapType: ImageView? = null
    /**
     * The last pushed position, 0.0 until the first push. It is read by the center button, the
     * info windows and the distance text.
     */
    private var currentLat: Double = 0.0
    private var currentLng: Double = 0.0
    var widgetOnOff: TextView? = null
    /**
     * Starts true, is cleared by onPause and onStop, and is set again by onResume;
     * refreshBikeLocation queues no request while it is false.
     */
    private var active = true
    // Each refresh loop carries the number it was started with; a loop whose number is no longer
    // this one ends, so only the latest started loop runs.
    private var refreshLoop = 0
    /**
     * True while the activity list is shown; the toggle shows ">" when the list is shown and "<"
     * when it is hidden.
     */
    var isShow: Boolean = true
    /**
     * Wall-clock start and end of the latest refresh request in milliseconds; their difference
     * sets how long the next refresh waits.
     */
    var requestTime: Long = 0
    var endRequestTime: Long = 0
    /**
     * License plates of bikes listed as inactive by the subscription summary; handed to the
     * adapter and read by checkBikeSubscription.
     */
    var listBikeEndSubscription: ArrayList<String>? = null

    /**
     * These handlers are created once per fragment instance, so they outlive view recreation;
     * session is later used for the device-info flag and for logout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = SessionHandler(context)
        settings = SettingsHandler(context)
        verifyEmailService = VerifyEmailService(context)
    }

    /**
     * Clearing active here stops the refresh chain at its next check, as in onPause.
     */
    override fun onStop() {
        super.onStop()
        active = false
    }

    /**
     * Each new view starts with empty bike lists, so a recreated view rebuilds its markers from
     * the first load instead of keeping markers from a map that is gone.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // A fresh list is made before the summary request below, so its response fills this
        // instance.
        listBikeEndSubscription = ArrayList()

        // Replaced before the adapter is built, so the adapter and the later loads share this
        // exact list.
        listMyTbike = ArrayList()
        listMarker.clear()

        fragmentView = inflater.inflate(R.layout.fragment_home, container, false)
        currentobject = CurrentObject()
        // The layout has to contain a SupportMapFragment with id map; the cast fails otherwise.
        val fragment: SupportMapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        feedsLayout = fragmentView!!.findViewById(R.id.layout_feeds)
        adapter = LatestActivityAdapter(context, listMyTbike)

        // The summary response appends inactive plates to listBikeEndSubscription and passes the
        // list to the adapter, independently of the map loading.
        getSubscriptionStatus()

        recyclerLatestActivity = fragmentView!!.findViewById(R.id.recycler_latest_activity)
        recyclerLatestActivity!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerLatestActivity!!.addOnScrollListener(

                object : RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                    }
                })
        recyclerLatestActivity!!.adapter = adapter


        // Opens the feeds screen with a slide-up transition; activity!! requires the fragment to
        // be attached.
        feedsLayout!!.setOnClickListener {
            startActivity(Intent(context, FeedsActivity::class.java))
            activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        }

        mapCenter = fragmentView!!.findViewById(R.id.map_center)
        mapType = fragmentView!!.findViewById(R.id.map_type)
        widgetOnOff = fragmentView!!.findViewById(R.id.widget_on_off)

        // Each tap flips isShow and animates the list: hiding slides it right and then sets it
        // GONE, showing makes it VISIBLE and slides it back in.
        widgetOnOff!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (!isShow) {
                    widgetOnOff!!.text = ">"
                    isShow = true
                    slideUp(recyclerLatestActivity!!)
                } else {
                    widgetOnOff!!.text = "<"
                    isShow = false
                    slideDown(recyclerLatestActivity!!)
                }

            }
        })

        // Centers on the last pushed position at zoom 12; before any push this is 0,0.
        mapCenter!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val coordinate: LatLng = LatLng(currentLat, currentLng)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 12.0f))
            }
        })

        // Flips between normal and hybrid; any other map type goes to normal.
        mapType!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mMap!!.mapType == GoogleMap.MAP_TYPE_NORMAL) {
                    mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                } else {
                    mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                }
            }
        })

        // The map arrives later through onMapReady, which loads the bikes and subscribes to
        // position pushes.
        fragment.getMapAsync(this)

        return fragmentView

    }

    /**
     * Stores the position, gives it to the adapter, swaps the position marker, refits the camera
     * and reinstalls the info-window and click handlers, which read the stored position when they
     * run. It then sends device details if the session has not recorded them yet.
     */
    override fun onCurrentLocationUpdated(lat: Double, lng: Double) {

        currentLat = lat
        currentLng = lng

        val coordinate: LatLng = LatLng(currentLat, currentLng)

        adapter!!.setMyLatLong(coordinate)
        adapter!!.notifyDataSetChanged()

        // Removing the previous marker first keeps exactly one position marker on the map.
        if (lastmarker != null) {
            lastmarker!!.remove()
        }
        lastmarker = mMap!!.addMarker(MarkerOptions().position(coordinate))
        // The tag "current" is what the info window and the click listener test to tell this
        // marker from the bike markers.
        lastmarker!!.tag = "current"

        lastmarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin))
        // The camera fit covers every bike marker plus this new position marker.
        moveCamera()
        // getInfoWindow returns null, so the map keeps its default frame and shows only the view
        // from getInfoContents.
        mMap!!.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            @SuppressLint("SetTextI18n")
            override fun getInfoContents(marker: Marker): View {

                var infoWindow = View(context)

                // The geocoder reads currentLat and currentLng when the window opens, not the
                // marker position; only the first address's street line and locality are shown, as
                // "street" then "locality" on the next line.
                if (marker.tag == "current") {
                    infoWindow = activity!!.layoutInflater.inflate(R.layout.infowindow_current_location, null)
                    val locationInfo = infoWindow.findViewById<TextView>(R.id.location_info)
                    val geocoder = Geocoder(context)

                    try {
                        val listAddresses = geocoder.getFromLocation(currentLat, currentLng, 1)
                        if (listAddresses.size > 0) {
                            val street = listAddresses[0].getAddressLine(0)
                            val district = listAddresses[0].locality
                            val province: String = if (listAddresses[0].adminArea != null) listAddresses[0].adminArea else ""
                            val country = listAddresses[0].countryName

                            locationInfo.text = street + "\n" + district
                        }

                    } catch (e: IOException) {
                        Log.e("INFO_CONTENT", e.message)
                    }

                    infoWindow.visibility = View.VISIBLE
                } else {

                    // Any marker not tagged "current" is taken to be a bike marker carrying a
                    // MyTbikeObject.
                    val dataTbike = marker.tag as MyTbikeObject

                    infoWindow = activity!!.layoutInflater.inflate(R.layout.infowindow_bike, null)
                    val vehicle_name = infoWindow.findViewById<TextView>(R.id.vehicle_name)
                    val vehicle_brand = infoWindow.findViewById<TextView>(R.id.vehicle_brand)
                    val vehicle_number = infoWindow.findViewById<TextView>(R.id.vehicle_number)
                    val locationInfo = infoWindow.findViewById<TextView>(R.id.text_location)
                    val distance = infoWindow.findViewById<TextView>(R.id.text_distance)

                    val icon_on_off = infoWindow.findViewById<ImageView>(R.id.icon)

                    // bike_on_off 0 shows the off icon; any other value shows the on icon.
                    if (dataTbike.bike_on_off == 0) {
                        Glide.with(context)
                                .load(R.drawable.icon_off_active)
                                .into(icon_on_off)
                    } else {
                        Glide.with(context)
                                .load(R.drawable.icon_on_active)
                                .into(icon_on_off)
                    }

                    vehicle_name!!.text = dataTbike.getVehicle_name()
                    vehicle_brand!!.text = dataTbike.getVehicle_brand()
                    vehicle_number.text = dataTbike.getVehicle_number()

                    // distanceTo gives meters and dividing by 1000 gives kilometers; for example
                    // 1500 m becomes 1.5 and is shown as "1.50" followed by the string resource.
                    val bike_location = Location("bike")
                    bike_location.latitude = dataTbike.lat.toDouble()
                    bike_location.longitude = dataTbike.lng.toDouble()

                    val currentLocation = Location("current")
                    currentLocation.latitude = currentLat
                    currentLocation.longitude = currentLng

                    val fdistance: Float = bike_location.distanceTo(currentLocation) / 1000
                    distance!!.text = String.format("%.2f", fdistance) + " " + context!!.getString(R.string.distance_from_current_location)

                    val geocoder = Geocoder(context)
                    var address = ""
                    try {
                        // Reverse-geocodes the stored bike coordinates, not the marker's current
                        // position; a bike stored at "0","0" is looked up at 0,0.
                        val listAddresses = geocoder.getFromLocation(dataTbike.lat.toDouble(), dataTbike.lng.toDouble(), 1)
                        Log.d("accccccc",listAddresses.toString()+" ")
                        if (listAddresses.size > 0) {
                            val street = listAddresses[0].getAddressLine(0)
                            val district = listAddresses[0].locality
                            val province: String? = if (listAddresses[0].adminArea != null) listAddresses[0].adminArea else ""
                            val country = listAddresses[0].countryName
                            val postalCode: String? = if (listAddresses[0].postalCode != null) listAddresses[0].postalCode else ""
                            val knownName = listAddresses[0].featureName

                            // Joins street, locality, admin area and postal code with spaces; a
                            // null admin area or postal code becomes an empty string here.
                            address = "$street $district $province $postalCode"

                        }
                        locationInfo.text = address

                    } catch (e: IOException) {
                        Log.e("GEOCODER", e.message)
                        address = ""
                        locationInfo.text = address

                    }

                    infoWindow.visibility = View.VISIBLE
                }


                return infoWindow
            }

            override fun getInfoWindow(marker: Marker): View? {
                return null
            }

        })





        // Tapping a bike marker's info window opens its trip history with the tagged bike's fields
        // as extras; the position marker's window does nothing.
        mMap!!.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                Log.d("cliccccc", "parent clicked")


                if (marker.tag != "current") {
                    val myTbike = marker.tag as MyTbikeObject

                    val intent = Intent(context, TripHistoryActivity2::class.java)
                            .putExtra("bike_id", myTbike.bike_id)
                            .putExtra("bike_lat", myTbike.lat.toDouble())
                            .putExtra("bike_lng", myTbike.lng.toDouble())
                            .putExtra("bike_name", myTbike.vehicle_name)
                            .putExtra("bike_brand", myTbike.vehicle_brand)
                            .putExtra("bike_number", myTbike.vehicle_number)
                            .putExtra("bike_status", myTbike.status)
                            .putExtra("bike_on_off", myTbike.bike_on_off)

                    startActivity(intent)
                }

            }


        })

        // This block runs on each position push until sendDeviceInfo succeeds and sets the session
        // flag.
        if (!session!!.hasSentDeviceInfo()) {
            var appVer: String
            try {
                // If the package info lookup fails, an empty version string is sent instead.
                val pInfo = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
                appVer = pInfo.versionName
            } catch (e: Exception) {
                Log.e("INFO_WINDOW", e.message)
                appVer = ""
            }
            val telephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var osVer = ""
            // osVer is the name of the VERSION_CODES field found at index SDK_INT in the reflected
            // field array.
            val fields = Build.VERSION_CODES::class.java.fields
            val field = fields[android.os.Build.VERSION.SDK_INT]
            osVer = field.getName()
            // Without READ_PHONE_STATE nothing is sent, and the check repeats on the next push.
            if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                sendDeviceInfo(telephonyManager.deviceId, telephonyManager.subscriberId, Build.MODEL, Build.MANUFACTURER,
                        "Android", osVer, appVer)
            }
        }

    }

    /**
     * Cancels both tagged request kinds on the shared queue, so no pending first load or refresh
     * response arrives for this view after it is destroyed.
     */
    override fun onDestroyView() {
        TbikeRequestQueue.getInstance(context).cancelPendingRequests("BIKE_LOCATION_REQUEST")
        TbikeRequestQueue.getInstance(context).cancelPendingRequests("REFRESH_BIKE_LOCATION_REQUEST")
        super.onDestroyView()
    }

    /**
     * Stores the map for every mMap!! use, and restores the position marker if an earlier view had
     * one.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // A location from an earlier view goes to this new map as an update would.
        if (lastmarker != null) {
            lastmarker = null
            onCurrentLocationUpdated(currentLat, currentLng)
        }
        // The first load adds all bike markers, and its success starts the refresh chain.
        getBikeLocation()

        // Subscribing only after the map exists makes sure onCurrentLocationUpdated can use mMap.
        HomeInterface.getInstance().setListener(this)


    }

    /**
     * Posts an empty JSON body and builds a marker and a list entry for each bike returned; it
     * does nothing unless the fragment is attached.
     */
    private fun getBikeLocation() {
        if (isAdded) {
            val requestModel = JSONObject()
            val strReq = StringRequestAsJson(context, requestModel, Request.Method.POST, "https://api.example:443/tbike/mobile_home/find_my_bike", object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    var data: JSONObject? = null
                    Log.d("getBikeLoc", response)
                    var listBike: JSONArray? = null

                    try {
                        data = JSONObject(response)
                        listBike = data!!.getJSONObject("data").getJSONArray("listBike")

                        // The placeholder entry has id 0, empty texts and the current coordinates
                        // as strings, and it goes first in the adapter list.
                        if (settings!!.showWeather) {
                            val dummyObject: MyTbikeObject = MyTbikeObject(0, "", "", "", 0, "", currentLat.toString(), currentLng.toString(), "", "", "")
                            listMyTbike.add(dummyObject)
                        }

                        // Missing fields throw JSONException, which stops the loop; bikes handled
                        // before it keep their markers, and the refresh chain is not started.
                        for (i in 0..listBike!!.length() - 1) {
                            val data = listBike.getJSONObject(i)

                            val bikeId = data.getInt("bike_id")
                            val bikeName = data.getString("bikeName")
                            val bikeBrand = data.getString("bikeBrandName")
                            val bikeNumber = data.getString("bikeLicensePlate")
                            val bikeLat = data.getString("latitude")
                            val bikeLng = data.getString("longitude")
                            val tripDistance = data.getString("tripDistance")
                            val latestActivity = data.getString("lastActivityDate")
                            val startDate = data.getString("startDate")
                            val endDate = data.getString("endDate")
                            val bikeOn = data.getInt("bike_status")
                            val bikeStatus = data.getInt("bike_engine_lock")

                            val marker: Marker

                            val myTbike: MyTbikeObject

                            // JSONObject.getString turns a JSON null into the text "null"; such
                            // bikes are placed at 0,0 and stored with "0" coordinates and dates.
                            if (bikeLat != "null" && bikeLng != "null") {
                                val latitude: Double = bikeLat.toDouble()
                                val longitude: Double = bikeLng.toDouble()
                                val coordinate: LatLng = LatLng(latitude, longitude)

                                myTbike = MyTbikeObject(bikeId, bikeName, bikeBrand, bikeNumber, bikeOn, tripDistance, bikeLat, bikeLng, latestActivity, startDate, endDate, bikeStatus)
                                marker = mMap!!.addMarker(MarkerOptions().position(coordinate))

                            } else {

                                val latitude: Double = 0.0
                                val longitude: Double = 0.0
                                val coordinate: LatLng = LatLng(latitude, longitude)

                                myTbike = MyTbikeObject(bikeId, bikeName, bikeBrand, bikeNumber, bikeOn, tripDistance, "0", "0", latestActivity, "0", "0", bikeStatus)
                                marker = mMap!!.addMarker(MarkerOptions().position(coordinate))

                            }

                            // This tag is what info windows, trip-history clicks and refresh
                            // matching by bike_id read.
                            marker.tag = myTbike


                            // bike_status 0 uses the default marker image; any other value uses
                            // the active motor image, both labeled with the plate.
                            if (bikeOn == 0) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(bikeNumber, false)))
                            } else {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(bikeNumber, true)))
                            }

                            listMyTbike.add(myTbike)
                            listMarker.add(marker)

                            // Refitting after every bike means the final fit covers all markers
                            // plus the position marker, if one is set.
                            moveCamera()
                        }

                        if (settings!!.showWeather) {
                            adapter!!.setMyLatLong(LatLng(currentLat, currentLng))
                        }

                        adapter!!.notifyDataSetChanged()

                        // Increments refreshLoop and passes the new number, so this becomes the
                        // only chain allowed to continue; an older chain stops at its next check.
                        refreshBikeLocation(++refreshLoop)


                    } catch (e: JSONException) {
                        Log.e("JSON", e.message)
                    }
                }
            }, object : Response.ErrorListener {
                // A 401 cancels pending first-load requests and opens the login screen; other
                // statuses show a toast with the code, and an error without a network response
                // throws at the status read and is only logged.
                override fun onErrorResponse(error: VolleyError?) {
                    try {
                        val networkResponse = error!!.networkResponse
                        if (networkResponse.statusCode == 401) {
                            TbikeRequestQueue.getInstance(context).cancelPendingRequests("BIKE_LOCATION_REQUEST")
                            startActivity(Intent(context, LoginActivity::class.java))
                        } else {
                            Log.d("ErrorListener", "statusCode: " + networkResponse.statusCode + ", message: " + error.message)
                            Toast.makeText(context, "Connection problem, please try again." + "(" + networkResponse.statusCode + ")", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        Log.e("GET_BIKE_LOCATION", e.message)
                    }
                }

            })
            strReq.tag = "BIKE_LOCATION_REQUEST"
            TbikeRequestQueue.getInstance(context).addToRequestQueue(strReq)
        }
    }

    /**
     * Returns false when plateNumber is in listBikeEndSubscription, and true otherwise, including
     * when the list is null or empty.
     */
    private fun checkBikeSubscription(plateNumber: String): Boolean {

        if (listBikeEndSubscription != null) {
            if (listBikeEndSubscription!!.size > 0) {
                for (i in listBikeEndSubscription!!.indices) {

                    if (listBikeEndSubscription!![i] == plateNumber) {

                        return false
                    }

                }
            }
        }

        return true
    }

    /**
     * Parses the reply with Gson into RequestResponse, then serializes data to JSON and parses it
     * again as SubscriptionSummary to get the typed inactive-bike list.
     */
    private fun getSubscriptionStatus() {

        val requestModel = JSONObject()
        val strReq = StringRequestAsJson(context, requestModel,
                Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/subs_summary", object : Response.Listener<String> {
            override fun onResponse(response: String) {

                Log.d("getSubscriptionSummary", response.toString())

                val res = Gson().fromJson(response, RequestResponse::class.java)
                if (res.isStatus) {
                    val map = Gson().toJson(res.data)
                    val sub = Gson().fromJson(map, SubscriptionSummary::class.java)

                    // Appends without checking for duplicates; the list is new in each
                    // onCreateView, so duplicates can only come from within one reply.
                    for (i in 0..sub.getInactiveBikes().size - 1) {

                        listBikeEndSubscription!!.add(sub.getInactiveBikes()[i])
                    }

                    adapter!!.setListEndSubscription(listBikeEndSubscription)

                } else {
                    Log.e("ERROR_SUBSCRIPTION", res.message)
                    Toast.makeText(context, getString(R.string.error_subscription), Toast.LENGTH_SHORT).show()
                }
            }
        },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        error.printStackTrace()
                        Toast.makeText(context, getString(R.string.error_subscription), Toast.LENGTH_SHORT).show()
                    }
                })
        TbikeRequestQueue.getInstance(context).addToRequestQueue(strReq)


    }

    /**
     * Compares the bike's subscription due date in epoch milliseconds with now; if it has passed,
     * it shows a dialog with the due date formatted as day, full month name and year in the
     * default locale and time zone.
     */
    private fun getSubscriptionStatus(bikeID: Int) {

        val requestModel = JSONObject()

        requestModel.put("bike_id", bikeID)

        val strReq = StringRequestAsJson(context, requestModel,
                Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/check_subs", object : Response.Listener<String> {
            override fun onResponse(response: String) {

                Log.d("getSubscription", response)

                val res: JSONObject = JSONObject(response)
                val isSuccess = res.getBoolean("status")

                if (isSuccess) {

                    val data = res.getJSONObject("data")
                    val isActive = data.getBoolean("valid")
                    val dueTime = data.getLong("subscription_due_date")
                    val currentTime = Calendar.getInstance()

                    if (currentTime.timeInMillis > dueTime) {

                        val formatter = SimpleDateFormat("dd MMMM yyyy")
                        // Reuses the Calendar only to hold the due time for formatting; the
                        // comparison has already been done.
                        currentTime.timeInMillis=dueTime

                        val dialog= DialogBuilder(context,"",getString(R.string.subsription_end_desc)+ " "+formatter.format(currentTime.timeInMillis))
                        dialog.show_and_dismiss()

                    }
                } else {
                    Toast.makeText(context,"Cannot get subscription status",Toast.LENGTH_SHORT).show()
                }
            }
        },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        error.printStackTrace()
                        Toast.makeText(context,"Cannot get subscription status",Toast.LENGTH_SHORT).show()
                    }
                })
        TbikeRequestQueue.getInstance(context).addToRequestQueue(strReq)


    }

    /**
     * Fits all bike markers and the position marker into the screen's pixel size, padded by 30
     * percent of screen width, for example 324 px on a 1080 px wide screen.
     */
    private fun moveCamera() {
        val boundsBuilder = LatLngBounds.builder()

        for (marker in listMarker) {
            boundsBuilder.include(marker.position)
        }

        if (lastmarker != null) {
            boundsBuilder.include(lastmarker!!.position)
        }

        // build needs at least one included point, so this expects a bike marker or the position
        // marker to exist.
        val bounds = boundsBuilder.build()

        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels, (resources.displayMetrics.widthPixels * .30).toInt())

        mMap!!.moveCamera(cameraUpdate)
    }

    override fun onPause() {
        super.onPause()
        active = false
    }


    override fun onResume() {
        super.onResume()
        // The first resume after creation finds active already true, so it does not start a second
        // loop next to the one getBikeLocation starts. Resuming after onPause or onStop restarts
        // the loop exactly once; its new number ends the old loop still sleeping or in flight.
        if (!active) {
            active = true
            refreshBikeLocation(++refreshLoop)
        }
    }

    /**
     * Posts the same request as getBikeLocation but only moves and re-icons existing markers
     * matched by bike_id; bikes absent from listMarker are not added. After every reply it
     * schedules the next call with the same loop number.
     */
    private fun refreshBikeLocation(loop: Int) {
        if (isAdded) {
            val requestModel = JSONObject()
            Log.d("REFRESH_LOCATION", "Requested")
            if (context != null) {
                // Clearing active in onPause or onStop makes this skip the request, which ends the
                // refresh chain until onResume; so does a newer loop started meanwhile.
                if (active && loop == refreshLoop) {
                    requestTime = Date().time
                    val strReq = StringRequestAsJson(context, requestModel, Request.Method.POST, "https://api.example:443/tbike/mobile_home/find_my_bike", object : Response.Listener<String> {
                        override fun onResponse(response: String?) {

                            endRequestTime = Date().time

                            var data: JSONObject? = null
                            var listBike: JSONArray? = null

                            try {
                                data = JSONObject(response)
                                listBike = data!!.getJSONObject("data").getJSONArray("listBike")


                                for (i in 0..listBike!!.length() - 1) {
                                    val data = listBike.getJSONObject(i)

                                    val bikeId = data.getInt("bike_id")
                                    val bikeName = data.getString("bikeName")
                                    val bikeBrand = data.getString("bikeBrandName")
                                    val bikeNumber = data.getString("bikeLicensePlate")
                                    val bikeLat = data.getString("latitude")
                                    val bikeLng = data.getString("longitude")
                                    val tripDistance = data.getString("tripDistance")
                                    val latestActivity = data.getString("lastActivityDate")
                                    val startDate = data.getString("startDate")
                                    val endDate = data.getString("endDate")
                                    val bikeOn = data.getInt("bike_status")
                                    val bikeStatus = data.getInt("bike_engine_lock")

                                    // Unlike the first load, this keeps "null" coordinates as
                                    // given, but such bikes are skipped below and keep their old
                                    // marker.
                                    val myTbike = MyTbikeObject(bikeId, bikeName, bikeBrand, bikeNumber, bikeOn, tripDistance, bikeLat, bikeLng, latestActivity, startDate, endDate, bikeStatus)

                                    var icon: Bitmap? = null

                                    if (bikeLat != "null" && bikeLng != "null") {
                                        val latitude: Double = bikeLat.toDouble()
                                        val longitude: Double = bikeLng.toDouble()
                                        val coordinate: LatLng = LatLng(latitude, longitude)

                                        if (listMarker.size > 0) {
                                            // Only icon and position change; the tag keeps the
                                            // MyTbikeObject from the first load, so info windows
                                            // and trip-history extras show first-load values.
                                            for (j in listMarker.indices) {
                                                val marker = listMarker[j]
                                                val oBike = marker.tag as MyTbikeObject

                                                if (oBike.bike_id == myTbike.bike_id) {

                                                    if (bikeOn == 0) {
                                                        icon = createMarkerBitmap(bikeNumber, false)
                                                    } else {
                                                        icon = createMarkerBitmap(bikeNumber, true)
                                                    }
                                                    // createMarkerBitmap returns null when the fragment
                                                    // is detached; then the marker is left unchanged.
                                                    if (icon != null) {
                                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
                                                        marker.position = coordinate
                                                    }

                                                }

                                            }
                                        }

                                    }

                                }


                            } catch (e: JSONException) {
                                Log.e("JSON", e.message)
                            }

                            // No next refresh is scheduled once the fragment has no activity.
                            if (activity != null) {
                                val requestDuration = endRequestTime - requestTime
                                Log.d("REFRESH_LOCATION_TIME", requestDuration.toString() + " ms")
                                // Start the next refresh no sooner than the refresh interval after the previous request
                                if (requestDuration > Constant.INTERVAL_REFRESH_BIKE_LOCATION) {
                                    refreshBikeLocation(loop)
                                } else {
                                    val thread: Thread = object : Thread() {
                                        override fun run() {
                                            Thread.sleep(Constant.INTERVAL_REFRESH_BIKE_LOCATION - requestDuration)
                                            refreshBikeLocation(loop)
                                            Log.d("Request Location", "Requested")
                                        }
                                    }
                                    thread.start()
                                }
                            }
                        }
                    }, object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            endRequestTime = Date().time
                            try {
                                // An error without a response, such as a timeout, has no status: it
                                // reschedules like any other error, and the status line below then
                                // throws into the catch, so no toast is shown.
                                val networkResponse = error!!.networkResponse
                                // A 401 shows "Session Expired", cancels pending refresh requests
                                // and logs out if logged in; nothing is rescheduled, so the chain
                                // ends there.
                                if (networkResponse?.statusCode == 401) {
                                    Toast.makeText(context, "Session Expired", Toast.LENGTH_SHORT).show()
                                    TbikeRequestQueue.getInstance(context).cancelPendingRequests("REFRESH_BIKE_LOCATION_REQUEST")
                                    if (session!!.isLoggedIn) {
                                        session!!.logoutUser()
                                    }
                                } else {
                                    // Other errors reschedule with the same timing rule as a
                                    // successful reply.
                                    if (activity != null) {
                                        val requestDuration = endRequestTime - requestTime
                                        Log.d("REFRESH_LOCATION_TIME", requestDuration.toString() + " ms")
                                        if (requestDuration > Constant.INTERVAL_REFRESH_BIKE_LOCATION) {
                                            refreshBikeLocation(loop)
                                        } else {
                                            val thread: Thread = object : Thread() {
                                                override fun run() {
                                                    Thread.sleep(Constant.INTERVAL_REFRESH_BIKE_LOCATION - requestDuration)
                                                    refreshBikeLocation(loop)
                                                    Log.d("Request Location", "Requested")
                                                }
                                            }
                                            thread.start()
                                        }
                                    }
                                    Log.d("ErrorListener", "statusCode: " + networkResponse.statusCode + ", message: " + error.message)
                                    Toast.makeText(context, "Connection problem, please try again." + "(" + networkResponse.statusCode + ")", Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                Log.e("REFRESH_BIKE_LOCATION", e.message)
                            }

                        }
                    })
                    strReq.tag = "REFRESH_BIKE_LOCATION_REQUEST"
                    TbikeRequestQueue.getInstance(context).addToRequestQueue(strReq)
                }
            }
        }
    }


    /**
     * Posts device identifiers, OS and app versions and the FCM token; success sets the session
     * flag, and a failure is only logged, so the next position push tries again.
     */
    private fun sendDeviceInfo(imei: String?, imsi: String?, phone_type: String, phone_vendor: String, os: String,
                               os_version: String, app_ver: String) {

        val instanceID = FirebaseInstanceId.getInstance()
        // If getInstance returns null, an empty token is sent.
        var token: String? = ""
        if (instanceID != null) {
            token = instanceID.token
        }

        val requestModel = JSONObject()

        try {
            requestModel.put("imei", imei)
            requestModel.put("imsi", imsi)
            requestModel.put("phone_type", phone_type)
            requestModel.put("phone_vendor", phone_vendor)
            requestModel.put("os", os)
            requestModel.put("os_ver", os_version)
            requestModel.put("app_ver", app_ver)
            requestModel.put("fcm_token", token)
        } catch (e: JSONException) {
            Log.e("JSON", e.message)
        }

        val strReq = StringRequestAsJson(context, requestModel, Request.Method.POST, "https://api.example:443/tbike/mobile_misc/save_device_info", object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                Log.d("devvvvvv", "res: " + response)
                session!!.setHasSentDeviceInfo()
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                Log.d("devvvvvvvv", "errr " + error.toString())

            }
        })
        // Waits up to 40 seconds with no retry, so each position push makes at most one attempt.
        strReq.retryPolicy = DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        TbikeRequestQueue.getInstance(context).addToRequestQueue(strReq)

    }

    /**
     * Slides the view right by its own width over 500 ms and then sets it GONE; fillAfter is
     * false, so the translation is dropped at the end.
     */
    private fun slideDown(view: View) {
        val animate = TranslateAnimation(
                0f,
                view.width.toFloat(),
                0f,
                0f)
        animate.duration = 500
        animate.fillAfter = false
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationStart(p0: Animation?) {

            }

        })

        view.startAnimation(animate)
    }

    /**
     * Makes the view visible first, so it can be drawn while sliding in from its width to its own
     * place over 500 ms.
     */
    private fun slideUp(view: View) {

        view.visibility = View.VISIBLE

        val animate = TranslateAnimation(
                view.width.toFloat(),
                0f,
                0f,
                0f)
        animate.duration = 500
        animate.fillAfter = false
        view.startAnimation(animate)
    }

    /**
     * Inflates item_marker, sets the plate text and, when active, the active motor image;
     * otherwise the layout's own image stays. It returns null when the fragment is not attached.
     */
    fun createMarkerBitmap(lisencePlate: String, active: Boolean): Bitmap? {
        var bitmap: Bitmap? = null
        if (isAdded) {
            val customMarkerView: View = layoutInflater.inflate(R.layout.item_marker, null)
            val markerTextView: TextView = customMarkerView.findViewById(R.id.vehicle_number)
            val markerImageView: ImageView = customMarkerView.findViewById(R.id.marker)
            markerTextView.text = lisencePlate
            if (active) {
                markerImageView.setImageResource(R.drawable.icon_motor_active)
            }
            bitmap = loadBitmapFromView(customMarkerView)
        }
        return bitmap
    }

    /**
     * Creates a Bitmap from the given view; a view that has not been measured yet
     * is measured and laid out before being drawn on a canvas
     *
     * @param v The view to be drawn on a canvas
     * @return This view as a Bitmap
     */
    fun loadBitmapFromView(v: View): Bitmap {
        val bmp: Bitmap
        // Freshly inflated views have not been measured, so views from createMarkerBitmap take
        // this branch: measure, create an ARGB_8888 bitmap of the measured size, lay out at the
        // origin and draw onto it.
        if (v.measuredHeight <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bmp = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(bmp)
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            v.draw(c)
        } else {
            bmp = Bitmap.createBitmap(null as Bitmap?)
        }
        return bmp
    }

}
