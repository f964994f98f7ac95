/*
 * Shows the detail screen for one bike: its name, brand, number, status, address, engine lock
 * label and map, plus three tabs (overview, trips, settings) whose fragment fills R.id.container.
 * onCreate reads the bike's fields from the launching Intent's extras and starts with the trip
 * fragment added. A tab tap runs from onClick to onTabSelectListener, which greys every tab,
 * highlights one and swaps the fragment. The engine label is set from bike_on_off at start and
 * updated later through the MyBikeEngineInterface listener. The map, once ready, is handed with
 * the bike's coordinates to CurrentLocation if fine location is granted. The options menu deletes
 * the bike after a confirmation dialog.
 */
package id.telkomsel.tbike.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.location.Geocoder
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import id.telkomsel.tbike.R
import id.telkomsel.tbike.app.SessionHandler
import id.telkomsel.tbike.extended.DefaultResponseErrorListener
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.fragment.MyBikeOverviewFragment
import id.telkomsel.tbike.fragment.MyBikeSettingsFragment
import id.telkomsel.tbike.fragment.MyBikeTripFragment
import id.telkomsel.tbike.fragment.MySupportMapFragment
import id.telkomsel.tbike.interfaces.MyBikeEngineInterface
import id.telkomsel.tbike.`object`.CurrentObject
import id.telkomsel.tbike.service.CurrentLocation
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.toolbox.DialogBuilder
import java.io.IOException
import java.util.concurrent.Callable

class TripHistoryActivity : LocalizationActivity(), View.OnClickListener, OnMapReadyCallback, MyBikeEngineInterface.OnBikeEngineChanged {

    private var parentContainer : CoordinatorLayout? = null
    private var tabOverview: LinearLayout? = null
    private var tabTrip: LinearLayout? = null
    private var tabSettings: LinearLayout? = null
    /**
     * Slots 0, 1 and 2 hold overview, trip and settings, in the same order as activeIcons and
     * deactiveIcons. onCreate fills them, and the tab styling methods read them with !!.
     */
    private val tabIcons = arrayOfNulls<ImageView>(3)
    private val tabLabels = arrayOfNulls<TextView>(3)
    private val tabBorders = arrayOfNulls<View>(3)
    private val activeIcons = intArrayOf(R.drawable.icon_tab_bike_red, R.drawable.icon_tab_trip_red, R.drawable.icon_tab_settings_red)
    private val deactiveIcons = intArrayOf(R.drawable.icon_tab_bike_grey, R.drawable.icon_tab_trip_grey, R.drawable.icon_tab_settings_grey)
    private var labelVehicleName: TextView? = null
    private var labelVehicleBrand: TextView? = null
    private var labelVehicleNumber: TextView? = null
    private var labelStatus: TextView? = null
    private var labelLocation: TextView? = null
    private var engineIcons: ImageView? = null
    var nsScroll: NestedScrollView? = null
    /**
     * These three come from the Intent extras. bike_status 0 shows the deactive text, and
     * bike_on_off 0 shows the Lock label.
     */
    private var bike_id: Int = 0
    private var bike_status: Int = 0
    private var bike_on_off: Int = 0
    private var currentBikeLat:Double = 0.0
    private var currentBikeLng:Double = 0.0
    private var session: SessionHandler? = null
    /**
     * Milliseconds, so 30 seconds. onCreate combines it with DEFAULT_RETRY 0 into policy.
     */
    private val API_TIME_OUT = 30000
    private var DEFAULT_RETRY = 0
    private var policy: DefaultRetryPolicy? = null
    private var currentObject: CurrentObject? = null
    private var mMap: GoogleMap? = null
    private var mapsFragment: MySupportMapFragment? = null
    /**
     * Assigned in onCreate. onTabSelectListener dereferences it with !!.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * The fragment most recently put into R.id.container. onTabSelectListener reuses it when given
     * an index it does not map.
     */
    private var fragment: Fragment? = null

    /**
     * A value of 0 shows "Lock" in status green. Any other value, not only 1, shows "Unlock" in
     * the accent colour. Only the text and its colour change.
     */
    private fun changeEngineIcon(is_locked: Int, label: TextView) {
        if (is_locked == 0) {
            label.text  = "Lock"
            label.setTextColor(ContextCompat.getColor(this, R.color.status_green))
        } else {
            label.text  = "Unlock"
            label.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
    }

    /**
     * Returns true only if fine location is already granted. Otherwise it starts the permission
     * request and returns false at once, so the caller acts on this call's result even if the user
     * grants access afterwards.
     */
    private fun checkPermissions(): Boolean {
        var granted = false
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            granted = true
        } else {
            requestPermissions()
        }
        return granted
    }

    /**
     * Greys all three tabs and hides every border, so enableTab can then highlight exactly one.
     */
    private fun clearTabStyle() {
        for (i in tabLabels.indices) {
            tabIcons[i]!!.setImageResource(deactiveIcons[i])
            tabLabels[i]!!.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_3))
            tabBorders[i]!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Sends a DELETE for bike_id through the shared request queue. On success it shows a toast,
     * opens HomeActivity and finishes this screen. Failures go to DefaultResponseErrorListener,
     * and the screen stays open.
     */
    private fun deleteBike() {
        val request = StringRequestAsJson(this, null,
                Request.Method.DELETE,
                "https://backend.example:443/tbike/mobile_mytbike/delete/" + bike_id,

                Response.Listener {
                    Toast.makeText(this@TripHistoryActivity, getString(R.string.data_saved), Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@TripHistoryActivity, HomeActivity::class.java))
                    finish()
                },

                DefaultResponseErrorListener.getInstance(this)
        )

        TbikeRequestQueue.getInstance(this).addToRequestQueue(request)
    }

    /**
     * Takes a 0-based slot, whereas onTabSelectListener takes 1-based indices. For example, tab 3
     * becomes enableTab(2).
     */
    private fun enableTab(index: Int) {
        tabIcons[index]!!.setImageResource(activeIcons[index])
        tabLabels[index]!!.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tabBorders[index]!!.visibility = View.VISIBLE
    }

    /**
     * Index 1 is overview, 2 is trips and 3 is settings. Each tap builds a new fragment instance,
     * even for the tab already shown. Any other index leaves every tab grey and commits the
     * previous fragment again.
     */
    private fun onTabSelectListener(index: Int) {
        clearTabStyle()
        val transaction = fragmentManager!!.beginTransaction()
        when (index) {
            1 -> {
                enableTab(0)
                fragment = MyBikeOverviewFragment.newInstance(bike_id)
            }
            2 -> {
                enableTab(1)
                fragment = MyBikeTripFragment.newInstance(bike_id)
            }
            3 -> {
                enableTab(2)
                fragment = MyBikeSettingsFragment.newInstance(bike_id)
            }

        }

        // replace removes whatever is in the container, including the trip fragment that onCreate
        // added.
        transaction.replace(R.id.container, fragment).commit()
    }

    /**
     * Request code 0. The result arrives asynchronously, after checkPermissions has already
     * returned false.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
    }

    /**
     * Maps each tab's view id to the 1-based index that onTabSelectListener expects. Other ids are
     * ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_bike -> onTabSelectListener(1)
            R.id.tab_trip -> onTabSelectListener(2)
            R.id.tab_settings -> onTabSelectListener(3)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_history)

        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val upArrow = ContextCompat.getDrawable(this, R.drawable.icon_back_arrow_white)
        upArrow!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        //Implement OnBikeEngineChange Interface
        MyBikeEngineInterface.getmInstance().setListener(this)

        // Throws if the activity is started without extras. Missing int keys read as 0, doubles as
        // 0.0, and strings as null.
        val bundle = intent.extras!!
        bike_id = bundle.getInt("bike_id")
        bike_status = bundle.getInt("bike_status")
        currentBikeLat = bundle.getDouble("bike_lat")
        currentBikeLng = bundle.getDouble("bike_lng")
        bike_on_off = bundle.getInt("bike_on_off")

        session = SessionHandler(this)
        // Uses the 30,000 ms timeout, zero retries and the library's default backoff multiplier.
        policy = DefaultRetryPolicy(API_TIME_OUT, DEFAULT_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        currentObject = CurrentObject()

        tabOverview = findViewById(R.id.tab_bike)
        tabTrip = findViewById(R.id.tab_trip)
        tabSettings= findViewById(R.id.tab_settings)
        nsScroll = findViewById(R.id.nsScroll)

        parentContainer = findViewById(R.id.parent_container)
        tabIcons[0] = findViewById(R.id.icon_tab_1)
        tabIcons[1] = findViewById(R.id.icon_tab_2)
        tabIcons[2] = findViewById(R.id.icon_tab_3)
        tabLabels[0] = findViewById(R.id.text_tab_1)
        tabLabels[1] = findViewById(R.id.text_tab_2)
        tabLabels[2] = findViewById(R.id.text_tab_3)
        tabBorders[0] = findViewById(R.id.border_tab_1)
        tabBorders[1] = findViewById(R.id.border_tab_2)
        tabBorders[2] = findViewById(R.id.border_tab_3)
        labelVehicleName = findViewById(R.id.vehicle_name)
        labelVehicleBrand = findViewById(R.id.vehicle_brand)
        labelVehicleNumber = findViewById(R.id.vehicle_number)
        labelStatus = findViewById(R.id.status)
        labelLocation = findViewById(R.id.text_location)
        engineIcons = findViewById(R.id.icon)
        labelVehicleName!!.text = bundle.getString("bike_name")
        labelVehicleBrand!!.text = bundle.getString("bike_brand")
        labelVehicleNumber!!.text = bundle.getString("bke_number")
        // Only 0 counts as deactive; any other value shows active.
        labelStatus!!.text = if (bike_status == 0) getString(R.string.deactive) else getString(R.string.active)

        tabOverview!!.setOnClickListener(this)
        tabTrip!!.setOnClickListener(this)
        tabSettings!!.setOnClickListener(this)

        // The cast throws unless R.id.map holds a MySupportMapFragment. onMapReady is called back
        // once the map is ready.
        mapsFragment = supportFragmentManager.findFragmentById(R.id.map) as MySupportMapFragment
        mapsFragment!!.getMapAsync(this)

        // SET CURRENT LOCATION
        val geocoder = Geocoder(this)
        // Asks for at most one address and joins its first address line with the locality,
        // separated by a comma. An empty result shows the unknown-location text. An IOException is
        // only logged, so the label keeps its layout text.
        try {
            val address = geocoder.getFromLocation(currentBikeLat, currentBikeLng, 1)
            if (address.size > 0) {
                val strAddress = address[0].getAddressLine(0)
                val strLocality = address[0].locality
                labelLocation!!.text = "$strAddress, $strLocality"
            } else
                labelLocation!!.text = getString(R.string.unknown_location)

        } catch (e: IOException) {
            Log.d("onCreate", "TripHistoryActivity:" + e.message, e)
        }

        // Set Default Fragement (trip history) with current bike id
        fragmentManager = supportFragmentManager

        // The trips tab is the default. It is added here rather than replaced, because the
        // container is still empty.
        fragment = MyBikeTripFragment.newInstance(bike_id)
        fragmentManager!!.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        // SET CURRENT ENGINE STATUS
        val label = findViewById<TextView>(R.id.labelEngineLock)
        // Sets the label from the extras. Later changes come through onCurrentBikeEngineStatus.
        changeEngineIcon(bike_on_off, label)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bike_detail, menu)
        return true
    }

    /**
     * Only statuses 0 and 1 update the label. Any other value leaves it unchanged. The label is
     * looked up again on each call.
     */
    override fun onCurrentBikeEngineStatus(status: Int) {
        when (status) {
            0 -> {
                val label = findViewById<TextView>(R.id.labelEngineLock)
                changeEngineIcon(0, label)
            }
            1 -> {
                val label = findViewById<TextView>(R.id.labelEngineLock)
                changeEngineIcon(1, label)
            }
        }
    }

    /**
     * Keeps the map and, if permission is held, gives it to currentObject before asking
     * CurrentLocation for the position at the bike's coordinates.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Show the bike location only when location permission is granted
        if (checkPermissions()) {
            currentObject!!.setMap(mMap)
            CurrentLocation(this, currentObject, "TripDetail", currentBikeLat, currentBikeLng).getLastLocation()
        }
    }

    /**
     * Home closes the screen and still returns the superclass result. The delete item only opens
     * the dialog and returns true. The confirm action runs deleteBike and returns null, as a
     * Callable<Void?> must. Cancel has no action attached.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                super.onOptionsItemSelected(item)
            }
            R.id.action_delete_bike -> {
                // delete bike from mytbike
                DialogBuilder(this, getString(R.string.are_you_sure), getString(R.string.delete_bike_confirm))
                        .show_styled_dualbutton_horizontal(getString(R.string.delete), Callable<Void?> { deleteBike();null }, getString(R.string.cancel), null)
                true
                }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
