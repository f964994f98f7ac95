/*
 * Loads a user's bikes and circle members from a JSON service and shows them as two switchable
 * lists in one scrolling screen. Location updates, pull to refresh and the tab callback each start
 * the same pair of loads: a subscription summary request, whose success in turn starts the bike
 * list request, and a separate circle list request. Each answer clears its backing list, refills
 * it from the parsed JSON and notifies its adapter. The last known coordinates are kept in fields
 * so that later reloads can reuse them, and each listener checks that the fragment is still added
 * before touching views.
 */
package id.telkomsel.tbike.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import id.telkomsel.tbike.R
import id.telkomsel.tbike.activity.AddBikeActivity
import id.telkomsel.tbike.activity.AddMyCircleActivity
import id.telkomsel.tbike.activity.MyImeiCodeActivity
import id.telkomsel.tbike.activity.TrackMyCircleActivity
import id.telkomsel.tbike.adapter.MyCircleAdapter
import id.telkomsel.tbike.adapter.MyTbikeAdapter
import id.telkomsel.tbike.app.SessionHandler
import id.telkomsel.tbike.extended.DefaultResponseErrorListener
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.interfaces.HomeMyTbikeInterface
import id.telkomsel.tbike.interfaces.SelectedTabInterface
import id.telkomsel.tbike.model.RequestResponse
import id.telkomsel.tbike.model.SubscriptionSummary
import id.telkomsel.tbike.`object`.MyCircleObject
import id.telkomsel.tbike.`object`.MyTbikeObject
import id.telkomsel.tbike.service.TbikeRequestQueue

import org.json.JSONException
import org.json.JSONObject

/**
 * Shows two tabs, the user's bikes and their circle, inside one scroll view. It reloads both lists
 * from the server when the location changes, when the user pulls to refresh, or when tab position
 * 1 is reported. The circle list also reloads on resume, e.g. back from adding a member.
 */
class MyBikeFragment : Fragment(), View.OnClickListener,
        HomeMyTbikeInterface.OnCurrentLocationUpdated,
        SelectedTabInterface.OnTabChange {

    private var bikeInstalled: TextView? = null
    private var tabMyBike: TextView? = null
    private var tabMyCircle: TextView? = null
    private var trackCircleButton: Button? = null
    private var addMember: Button? = null
    private var circleAdded: TextView? = null
    private var registerMybike: Button? = null
    private var myTbikeRecycler: RecyclerView? = null
    private var myCircleRecycler: RecyclerView? = null
    private var addBikeHeader: LinearLayout? = null
    private var addCircleHeader: LinearLayout? = null
    private var myTbikeAdapter : MyTbikeAdapter? = null
    private var myCircleAdapter : MyCircleAdapter? = null
    private var myImeiCode : ImageView? = null
    private var session : SessionHandler? = null
    private var parent : NestedScrollView? = null
    /**
     * Stays 0.0 until the first location callback, so a reload from onResume before any update
     * passes the point (0.0, 0.0) as the fallback location.
     */
    private var currentLat: Double = 0.0
    private var currentLng: Double = 0.0
    /**
     * These lists are handed to the adapters in onCreateView and are refilled in place by the
     * response listeners, each refill followed by notifyDataSetChanged.
     */
    private val listMyTbike : ArrayList<MyTbikeObject> = arrayListOf()
    /**
     * Holds the inactive bike entries from the latest subscription summary; it is cleared and
     * refilled on each successful answer before being passed to the bike adapter.
     */
    private val listBikeEndSubscription : ArrayList<String> = arrayListOf()
    private val listMyCircle : ArrayList<MyCircleObject> = arrayListOf()
    private var swipeRefreshLayout : SwipeRefreshLayout ? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_my_bike, container, false)
        session = SessionHandler(context)
        // Registers this fragment with both singletons so that location and tab position callbacks
        // reach onCurrentLocationUpdated and onCurrentTabPosition.
        HomeMyTbikeInterface.getInstance().setListener(this)
        SelectedTabInterface.getmInstance().setListener(this)
        bikeInstalled = rootView.findViewById(R.id.bike_installed)
        registerMybike = rootView.findViewById(R.id.add_bike_button)
        tabMyBike = rootView.findViewById(R.id.my_tbike)
        tabMyCircle = rootView.findViewById(R.id.my_circle)
        addBikeHeader = rootView.findViewById(R.id.layout_add_bike)
        addCircleHeader = rootView.findViewById(R.id.layout_my_circle)
        myTbikeRecycler = rootView.findViewById(R.id.recycler_my_bike)
        myCircleRecycler = rootView.findViewById(R.id.recycler_circle)
        parent = rootView.findViewById(R.id.parent)
        addMember = rootView.findViewById(R.id.add_member_button)
        circleAdded = rootView.findViewById(R.id.added_to_circle)
        trackCircleButton = rootView.findViewById(R.id.track_my_circle_button)
        myImeiCode = rootView.findViewById(R.id.scan)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe)

        myTbikeAdapter = MyTbikeAdapter(context, listMyTbike)
        myTbikeRecycler!!.layoutManager = LinearLayoutManager(context)
        myTbikeRecycler!!.itemAnimator = DefaultItemAnimator()
        // With nested scrolling off, both lists scroll together with the surrounding
        // NestedScrollView instead of on their own.
        myTbikeRecycler!!.isNestedScrollingEnabled = false
        myTbikeRecycler!!.adapter = myTbikeAdapter

        myCircleAdapter = MyCircleAdapter(context!!, listMyCircle)
        myCircleRecycler!!.layoutManager = LinearLayoutManager(context)
        myCircleRecycler!!.itemAnimator = DefaultItemAnimator()
        myCircleRecycler!!.isNestedScrollingEnabled = false
        myCircleRecycler!!.adapter = myCircleAdapter

        registerMybike!!.setOnClickListener(this)
        tabMyBike!!.setOnClickListener(this)
        tabMyCircle!!.setOnClickListener(this)
        addMember!!.setOnClickListener(this)
        trackCircleButton!!.setOnClickListener(this)
        myImeiCode!!.setOnClickListener(this)
        // A pull starts the same two loads as a location update, reusing the last stored
        // coordinates.
        swipeRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                    getSubscriptionStatus()
                    getListCircle(LatLng(currentLat, currentLng))
            }
        })
        return rootView
    }

    /**
     * Stores the new coordinates first, because getSubscriptionStatus reads them later when its
     * answer chains into getListBike.
     */
    override fun onCurrentLocationUpdated(lat: Double, lng: Double) {
        currentLat = lat
        currentLng = lng
        val latLng : LatLng = LatLng(currentLat, currentLng)
        getSubscriptionStatus()
        getListCircle(latLng)
    }

    /**
     * Only the circle list is reloaded here; the bike list reloads only through
     * getSubscriptionStatus.
     */
    override fun onResume() {
        super.onResume()
        val latLng : LatLng = LatLng(currentLat, currentLng)
        getListCircle(latLng)
    }

    /**
     * Called only from a successful subscription answer, so the inactive list is already on the
     * adapter when the bikes arrive; latLng is the fallback position for bikes with no recorded
     * trip.
     */
    private fun getListBike(latLng: LatLng){
        if(isAdded && context != null) {
            val params = JSONObject()
            // Posting defers the spinner to the view's message queue, so it still shows when this
            // runs before the layout pass.
            swipeRefreshLayout!!.post(Runnable {
                swipeRefreshLayout!!.isRefreshing = true
            })
            val listener = Response.Listener<String>() {
                // An answer that arrives after the fragment left has no context to fill.
                if (!isAdded) return@Listener
                Log.d("getListBike", it)
                try {
                    listMyTbike.clear()
                    val jsonObject = JSONObject(it)
                    val dataObject = jsonObject.getJSONObject("data")
                    val listBikeObject = dataObject.getJSONArray("listBike")
                    // The count is shown in red against a fixed 5; for example three bikes give "…
                    // : 3/5".
                    bikeInstalled!!.text =
                            Html.fromHtml(getString(R.string.bike_installed) + " : <font color='red'>${listBikeObject.length()}/5</font>")
                    // For an empty array the range is 0..-1, which has no elements, so the list
                    // stays cleared.
                    for (i in 0..listBikeObject.length() - 1) {
                        val bikeObject = listBikeObject.get(i) as JSONObject
                        val bikeId = bikeObject.getInt("bike_id")
                        val bikeName = bikeObject.getString("bike_name")
                        val brandName = bikeObject.getString("bike_brand_name")
                        val licensePlate = bikeObject.getString("bike_license_plate")
                        val status = bikeObject.getInt("bike_status")
                        val lastOnOff = bikeObject.getInt("bike_on_off")
                        val tripStartLat: Double
                        val tripStartLng: Double
                        // Reading a JSON null with getString yields the text "null", which is how
                        // a missing last trip is detected here.
                        if(bikeObject.getString("last_trip") != "null") {
                            val lastTripObject  = bikeObject.getJSONObject("last_trip")
                            tripStartLat = lastTripObject.getDouble("latitude")
                            tripStartLng = lastTripObject.getDouble("longitude")
                            // Both branches store bike_status as status and bike_on_off as
                            // bike_on_off.
                            val myTbikeObject = MyTbikeObject(
                                    bikeId,
                                    bikeName,
                                    brandName,
                                    licensePlate,
                                    status,
                                    "",
                                    tripStartLat.toString(),
                                    tripStartLng.toString(),
                                    "",
                                    "",
                                    "",
                                    lastOnOff
                            )
                            listMyTbike.add(myTbikeObject)
                        } else {
                            // No recorded trip yet: fall back to the given location
                            val myTbikeObject = MyTbikeObject(
                                    bikeId,
                                    bikeName,
                                    brandName,
                                    licensePlate,
                                    status,
                                    "",
                                    latLng.latitude.toString(),
                                    latLng.longitude.toString(),
                                    "",
                                    "",
                                    "",
                                    lastOnOff
                            )
                            listMyTbike.add(myTbikeObject)
                        }
                    }
                    myTbikeAdapter!!.notifyDataSetChanged()
                } catch (e: JSONException) {
                    Log.e("JSON", e.message)
                }
                // Runs whether or not parsing threw, so the spinner stops even on a malformed
                // answer.
                swipeRefreshLayout!!.isRefreshing = false

            }

            // The shared error listener is given the refresh layout so it can act on the spinner
            // when the request fails.
            val errorListener = DefaultResponseErrorListener.getInstance(context!!,swipeRefreshLayout!!)

            val request = StringRequestAsJson(context, params, Request.Method.POST, "https://tbike.example:443/tbike/mobile_mytbike/list", listener, errorListener)
            TbikeRequestQueue.getInstance(context).addToRequestQueue(request)
        }
    }

    /**
     * Unlike getListBike, this does not show the spinner itself and checks only isAdded;
     * yourLocation fills in the coordinates for members who have no trip.
     */
    private fun getListCircle(yourLocation: LatLng){
        if(isAdded) {
            val params = JSONObject()
            val listener = Response.Listener<String>() {
                // An answer that arrives after the fragment left has no context to fill.
                if (!isAdded) return@Listener
                Log.d("getListCircle", it)
                try {
                    listMyCircle.clear()
                    val jsonObject = JSONObject(it)
                    val dataObject = jsonObject.getJSONObject("data")
                    val listCircleObject = dataObject.getJSONArray("listUserCircle")
                    // Same red count format as the bike header, here against 20; for example 4
                    // members give "… : 4/20".
                    circleAdded!!.text = Html.fromHtml(getString(R.string.added_to_circle) + " : <font color='red'>${listCircleObject.length()}/20</font>")
                    for (i in 0..listCircleObject.length() - 1) {
                        val circleObject = listCircleObject.getJSONObject(i)
                        // lastTrip is read as an object for every member, and its trip_id decides
                        // which branch fills the coordinates.
                        val lastTripObject = circleObject.getJSONObject("lastTrip")
                        val userFullName = circleObject.getString("user_full_name")
                        val userName = circleObject.getString("user_name")
                        val userAvatar = circleObject.getString("user_avatar")
                        val userBrandBikeName = circleObject.getString("bike_brand_name")
                        val userBrandBikeModel = circleObject.getString("bike_model_name")
                        val userBrandBikeLicense = circleObject.getString("bike_license_plate")
                        val userBrandBikeStatus = circleObject.getInt("bike_engine_status")
                        val lastTripId : Int
                        val startTripLat : Double
                        val startTripLng : Double
                        val stopTripLat : Double
                        val stopTripLng : Double
                        // A null trip_id reads back as the text "null" through getString.
                        if(lastTripObject.getString("trip_id") != "null") {
                            lastTripId = lastTripObject.getInt("trip_id")
                            startTripLat = lastTripObject.getDouble("start_latitude")
                            startTripLng = lastTripObject.getDouble("start_longitude")
                            stopTripLat = lastTripObject.getDouble("end_latitude")
                            stopTripLng = lastTripObject.getDouble("end_longitude")
                        } else {
                            // With no trip, the id is 0 and all four coordinates collapse to the
                            // given location; with the default (0.0, 0.0), the start and the end
                            // are both at 0.0, 0.0.
                            lastTripId = 0
                            startTripLat = yourLocation.latitude
                            startTripLng = yourLocation.longitude
                            stopTripLat = yourLocation.latitude
                            stopTripLng = yourLocation.longitude
                        }

                        val myCircleObject = MyCircleObject(
                                lastTripId,
                                userFullName,
                                userName,
                                userAvatar,
                                userBrandBikeName,
                                userBrandBikeModel,
                                userBrandBikeLicense,
                                userBrandBikeStatus,
                                startTripLat,
                                startTripLng,
                                stopTripLat,
                                stopTripLng
                        )
                        listMyCircle.add(myCircleObject)
                    }
                    myCircleAdapter!!.notifyDataSetChanged()
                } catch (e: JSONException) {
                    Log.e("JSON", e.message)
                }
                // Stops the spinner started by a concurrent getListBike or a pull, even when
                // parsing failed.
                swipeRefreshLayout!!.isRefreshing = false
            }

            val errorListener = DefaultResponseErrorListener.getInstance(context!!,swipeRefreshLayout!!)

            val request = StringRequestAsJson(context, params, Request.Method.POST, "https://tbike.example:443/tbike/mobile_mytbike/circle/list", listener, errorListener)
            TbikeRequestQueue.getInstance(context).addToRequestQueue(request)
        }
    }

    /**
     * Sends an empty JSON body. Only a successful answer (isStatus true) goes on to load the bike
     * list, so on any failure the bike list stays as it was and only a toast is shown.
     */
    private fun getSubscriptionStatus(){
        // A detached fragment has no context for the request nor its answer.
        if (!isAdded) return
        val params = JSONObject()
        val listener = Response.Listener<String>(){
            if (!isAdded) return@Listener
            Log.d("getSubscriptionSummary", it.toString())
            // The answer is parsed twice: first into the generic RequestResponse, then its data is
            // turned back into JSON and parsed again as a typed SubscriptionSummary.
            val response = Gson().fromJson(it.toString(), RequestResponse::class.java)
            if(response.isStatus){
                val subscriptionSummary = Gson().fromJson(Gson().toJson(response.data), SubscriptionSummary::class.java)
                // This answer's inactive bikes replace those of the previous one.
                listBikeEndSubscription.clear()
                // The size check only skips an empty loop; copying element by element gives the
                // same list as for a non-empty answer.
                if(subscriptionSummary.inactiveBikes.size > 0 ){
                    for(i in 0..subscriptionSummary.inactiveBikes.size -1){
                        listBikeEndSubscription.add(subscriptionSummary.inactiveBikes[i])
                    }
                }
                // Set before getListBike runs, so the bike rows bound after the next notify can
                // see which bikes have an ended subscription.
                myTbikeAdapter!!.setListEndSubscription(listBikeEndSubscription)
                getListBike(LatLng(currentLat, currentLng))

            } else {
                Log.e("ERROR_SUBSCRIPTION", response.message)
                // response.message is logged while the user sees a fixed error string.
                Toast.makeText(context, getString(R.string.error_subscription), Toast.LENGTH_SHORT).show()
            }


        }
        // The stack trace is printed before the isAdded check, so failures are logged even after
        // the fragment has left; the toast needs a context and is skipped then.
        val errorListener = Response.ErrorListener(){
            it.printStackTrace()
            if (!isAdded) return@ErrorListener
            Toast.makeText(context, getString(R.string.error_subscription), Toast.LENGTH_SHORT).show()
        }

        val request = StringRequestAsJson(context, params, Request.Method.POST, "https://tbike.example:443/tbike/mobile_mytbike/subs_summary", listener, errorListener)
        TbikeRequestQueue.getInstance(context).addToRequestQueue(request)

    }


    /**
     * 1 shows the bike header and list and whitens the bike tab; any other value shows the circle
     * side instead. Both branches scroll the parent back to the top so that the newly shown list
     * starts at its first row.
     */
    private fun tabChangeHandler(data : Int) {
        if (data == 1) {
            addCircleHeader!!.visibility = View.GONE
            myCircleRecycler!!.visibility = View.GONE
            tabMyCircle!!.setTextColor(ContextCompat.getColor(context!!, R.color.dark_grey_2))
            addBikeHeader!!.visibility = View.VISIBLE
            myTbikeRecycler!!.visibility = View.VISIBLE
            tabMyBike!!.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            parent!!.scrollTo(0, 0)
        } else {
            addBikeHeader!!.visibility = View.GONE
            myTbikeRecycler!!.visibility = View.GONE
            tabMyBike!!.setTextColor(ContextCompat.getColor(context!!, R.color.dark_grey_2))
            addCircleHeader!!.visibility = View.VISIBLE
            myCircleRecycler!!.visibility = View.VISIBLE
            tabMyCircle!!.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            parent!!.scrollTo(0, 0)
        }
    }

    /**
     * Only position 1 triggers a reload of both lists; other positions are ignored.
     */
    override fun onCurrentTabPosition(position: Int) {
        if(position == 1 ){
            getSubscriptionStatus()
            getListCircle(LatLng(currentLat, currentLng))
        }
    }

    /**
     * The tab labels map to tabChangeHandler(1) for bikes and tabChangeHandler(2) for the circle;
     * the other ids each open their own activity.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.my_tbike -> tabChangeHandler(1)
            R.id.my_circle -> tabChangeHandler(2)
            R.id.add_bike_button -> context!!.startActivity(Intent(context, AddBikeActivity::class.java))
            R.id.add_member_button -> startActivity(Intent(context, AddMyCircleActivity::class.java))
            R.id.track_my_circle_button -> startActivity(Intent(context, TrackMyCircleActivity::class.java))
            R.id.scan -> startActivity(Intent(context, MyImeiCodeActivity::class.java))
        }
    }

    /**
     * Only logs creation; views, adapters and listener registration are all set up in
     * onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("tttttttt", "on create")
    }
}
