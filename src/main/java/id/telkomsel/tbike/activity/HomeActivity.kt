/*
 * Runs the app's main screen: a drawer, four tabbed fragments, first-run onboarding and tutorial
 * overlays, and a location check whose result feeds the Home and My T-Bike screens. Start-up is a
 * strict chain: onCreate binds views and routes notification taps, then loadPackages, loadSettings
 * and initActivity each start only from the previous request's callbacks, on success or error, so
 * the server language is known before any tab is built. initActivity either switches locale or
 * builds the screen, locks every tab but Home until getSubscriptionStatus unlocks them, and starts
 * the email, bike and permission checks.
 */
package id.telkomsel.tbike.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.telephony.TelephonyManager
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import co.mobiwise.materialintro.animation.MaterialIntroListener
import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.shape.ShapeType
import co.mobiwise.materialintro.view.MaterialIntroView

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import id.telkomsel.tbike.R
import id.telkomsel.tbike.app.Constant
import id.telkomsel.tbike.app.SessionHandler
import id.telkomsel.tbike.app.SettingsHandler
import id.telkomsel.tbike.custom.CircleImageView
import id.telkomsel.tbike.custom.CustomViewPager
import id.telkomsel.tbike.extended.DefaultResponseErrorListener
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.fragment.ExploreFragment
import id.telkomsel.tbike.fragment.HomeFragment
import id.telkomsel.tbike.fragment.MyBikeFragment
import id.telkomsel.tbike.fragment.NotificationFragment
import id.telkomsel.tbike.interfaces.HomeInterface
import id.telkomsel.tbike.interfaces.HomeMyTbikeInterface
import id.telkomsel.tbike.interfaces.SelectedTabInterface
import id.telkomsel.tbike.model.PackageBikeStatus
import id.telkomsel.tbike.model.RequestResponse
import id.telkomsel.tbike.model.SubscriptionSummary
import id.telkomsel.tbike.model.param.PaginationAllParam
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.service.VerifyEmailService
import id.telkomsel.tbike.toolbox.CommonHandler
import id.telkomsel.tbike.toolbox.DialogBuilder
import id.telkomsel.tbike.utility.ActivityResultBus
import id.telkomsel.tbike.utility.ActivityResultEvent

import org.json.JSONException
import org.json.JSONObject

import java.util.Calendar
import java.util.concurrent.Callable

/**
 * Implements the drawer's item listener itself. Most views are lateinit and are bound in onCreate,
 * so nothing may read them before setContentView has run there.
 */
class HomeActivity : LocalizationActivity(), NavigationView.OnNavigationItemSelectedListener {

    private val tabIconsActive = intArrayOf(R.drawable.icon_nav_home_red, R.drawable.icon_nav_mybike_red, R.drawable.icon_nav_explore_red, R.drawable.icon_nav_notif_red)
    /**
     * Icon and label arrays are indexed by pager position: 0 Home, 1 My T-Bike, 2 Explore, 3
     * Notification, the same order in which setupViewPager adds the fragments.
     */
    private val tabIconsDefault = intArrayOf(R.drawable.icon_nav_home_black, R.drawable.icon_nav_mybike_black, R.drawable.icon_nav_explore_black, R.drawable.icon_nav_notif_black)
    private val tabLabels: Array<String> = arrayOf("Home", "My T-Bike", "Explore", "Notification")

    /**
     * Request code for the location-settings resolution; onActivityResult matches it to react to
     * the user's answer in the system dialog.
     */
    private val REQUEST_CHECK_SETTINGS = 100
    /**
     * One request code covers both fine location and phone state, which requestPermission always
     * asks for together.
     */
    private val ACCESS_FINE_LOCATION_INTENT_ID = 101
    /**
     * The receiver only reacts to changes in the set of enabled location providers.
     */
    private val BROADCAST_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION
    /**
     * 10 * 1000 = 10000 ms preferred interval and 2000 ms fastest interval, used only by
     * startLocationUpdates; showSettingDialog builds its own request with 30 s and 5 s.
     */
    private val UPDATE_INTERVAL = (10 * 1000).toLong()  /* 10 secs */
    private val FASTEST_INTERVAL : Long = 2000 /* 2 sec */
    /**
     * Filled with the package name in initActivity and used to build both store addresses in
     * getLastVersion.
     */
    private var packageNames = ""

    /**
     * Stay 0 until getLastVersion finds the platform 1 entry; with latest_versioncode 0, the check
     * currentVersionCode < latest_versioncode fails for any code of 0 or more, so no dialog
     * appears.
     */
    private var latest_versioncode = 0
    private var min_versioncode = 0
    /**
     * Read from the package manager in initActivity; stays 0 if the lookup throws
     * NameNotFoundException.
     */
    private var currentVersionCode = 0
    /**
     * Starts as the stored session locale and is replaced by loadSettings with "in" or "en";
     * initActivity compares it with the stored locale to choose between building the screen and
     * switching language.
     */
    var defLanguange = ""
    /**
     * True for 2000 ms after the first back press; a second press inside that window leaves the
     * screen.
     */
    var doubleBackToExit = false

    /**
     * Names of bikes whose subscription ended, appended each time getSubscriptionStatus reports
     * inactive bikes; created empty in onCreate.
     */
    var listBikeEndSubscription: ArrayList<String>? = null

    /**
     * Registered on the main pager in initActivity, after the adapter and the tabs are set up.
     */
    var viewPagerListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Each page listening for tab changes hears the selected position in turn (the interface
        // holds one listener): Explore loads its categories on 2, My bikes reloads on 1.
        override fun onPageSelected(position: Int) {
            // Only fragments the manager currently holds are reached, so a page the pager has not
            // created yet gets no call for this selection.
            for (page in supportFragmentManager.fragments) {
                if (page is SelectedTabInterface.OnTabChange) {
                    SelectedTabInterface.getmInstance().setListener(page)
                    SelectedTabInterface.getmInstance().acceptState(position)
                }
            }
        }
    }

    private var tabExplore : LinearLayout? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var tabHome: LinearLayout
    private lateinit var tabMyBike: LinearLayout
    private lateinit var tabNotif: LinearLayout
    private lateinit var viewPager: CustomViewPager

    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Coordinates from the last successful getLastLocation read; both stay 0.0 until a location
     * arrives.
     */
    private var currentLat : Double = 0.0
    private var currentLng : Double = 0.0
    private lateinit var manager : LocationManager

    private lateinit var viewPagerOnboard: ViewPager
    private lateinit var dotsLayout: LinearLayout
    private lateinit var skipButton : Button
    private lateinit var onboardPArent : RelativeLayout
    private lateinit var greetingParent : RelativeLayout
    private lateinit var greetingButton : Button
    private lateinit var greetingTitle : TextView
    /**
     * The four onboarding page layouts; assigned in initActivity before the dot row, the
     * onboarding adapter and its page listener read its size.
     */
    private lateinit var layouts: IntArray
    /**
     * Two tutorial overlays: tapping the first shows the second, tapping the second starts the tab
     * spotlights in setIntro.
     */
    private lateinit var include1 : View
    private lateinit var include2 : View

    private lateinit var verifyEmailService: VerifyEmailService

    private lateinit var session : SessionHandler
    private lateinit var settings : SettingsHandler

    /**
     * Bullet views for the onboarding pager, refilled by addBottomDots on each page change.
     */
    private val dots = ArrayList<TextView>()

    var headerNavigation : View? = null
    var navigationView : NavigationView? = null
    private lateinit var toolbar : Toolbar
    private lateinit var navigationName : TextView
    private lateinit var navigationUsername : TextView
    private lateinit var imageView : CircleImageView
    private lateinit var progressIcon : ProgressBar

    /**
     * On the last of the four pages (position 3) the skip button becomes a filled accent circle
     * with white text; on pages 0 to 2 it has no background and accent text. The dot row is
     * redrawn on every page change.
     */
    internal var viewPagerOnboardPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            addBottomDots(position)
            if (position == layouts.size - 1) {
                skipButton.background = ContextCompat.getDrawable(this@HomeActivity, R.drawable.circle_accent)
                skipButton.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.white))
            } else {
                skipButton.background = null
                skipButton.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.colorAccent))
            }
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
        override fun onPageScrollStateChanged(arg0: Int) {}
    }

    /**
     * Rebuilds the onboarding dot row for currentPage: one bullet per layout, all in the overlay
     * color, then the current one in the accent color. New bullets are inserted at indexes 0 to
     * n-1, so dots[currentPage] is one just added; for example currentPage 2 colors the third
     * bullet.
     */
    private fun addBottomDots(currentPage: Int) {
        val active = ContextCompat.getColor(this, R.color.colorAccent)
        val nonActive = ContextCompat.getColor(this, R.color.black_overlay)

        // Clearing the row first keeps exactly layouts.size bullets on screen after each call.
        dotsLayout.removeAllViews()
        for (i in layouts.indices) {
            dots.add(i, TextView(this))
            dots[i].text = Html.fromHtml("&#8226;")
            dots[i].textSize = 35f
            dots[i].setTextColor(nonActive)
            dotsLayout.addView(dots[i])
        }

        if (dots.size > 0) {
            dots[currentPage].setTextColor(active)
        }
    }

    /**
     * Runs once loadSettings has chosen defLanguange. When the stored locale already matches, it
     * builds everything: location client, version code, tabs, header avatar, onboarding, then the
     * onboarding overlay or the email check, and the subscription request. When it differs, it
     * only stores the new locale and calls setLanguage; none of the tab, drawer-header or
     * onboarding setup runs in that branch.
     */
    private fun initActivity(){
        setDefaultLanguage(defLanguange)
        // Example: stored "en" with server language_id 1 gives defLanguange "in", so the else
        // branch runs; stored "in" with the same reply builds the screen.
        if (session.getLocale() == defLanguange) {
            if (applicationContext != null) {
                // The client connects asynchronously; showSettingDialog later passes it to the
                // settings check, and onRequestPermissionsResult builds one only while this field
                // is still null.
                mGoogleApiClient = GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .build()
                mGoogleApiClient!!.connect()

                packageNames = packageName

                try {
                    // This value is what getLastVersion compares with the server's latest and
                    // minimum codes.
                    currentVersionCode = packageManager!!.getPackageInfo(packageName, 0).versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e("PACKAGE_MANAGER", e.message)
                }

                manager = this@HomeActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                verifyEmailService = VerifyEmailService(this)

                // Must be assigned before addBottomDots(0) and the onboarding adapter below, since
                // both read its size.
                layouts = intArrayOf(R.layout.onboard_dialog_1,
                        R.layout.onboard_dialog_2,
                        R.layout.onboard_dialog_3,
                        R.layout.onboard_dialog_4)

                navigationName.text = session.getFullName()
                navigationUsername.text = session.getUsername()
                greetingTitle.text = "Hi, ${session.getFullName()}"

                // Tapping the greeting backdrop turns the greetings flag off and goes on to the
                // permission check; the button also turns the flag off but opens the add-bike
                // screen instead.
                greetingParent.setOnClickListener {
                    greetingParent.visibility = View.GONE
                    settings.setGreetings(false)
                    checkPermissions()
                }
                greetingButton.setOnClickListener {
                    greetingParent.visibility = View.GONE
                    settings.setGreetings(false)
                    startActivity(Intent(this, AddBikeActivity::class.java))
                }

                // Order matters: the adapter is set before setupWithViewPager creates the tabs,
                // and setupTabIcons needs those four tabs to exist for getTabAt.
                viewPager = findViewById<View>(R.id.viewpager) as CustomViewPager
                setupViewPager(viewPager)
                tabLayout.setupWithViewPager(viewPager)
                setupTabIcons()
                // Starts locked to Home; getSubscriptionStatus unlocks the tabs once the summary
                // shows at least one active bike.
                activeTab(false)

                viewPager.addOnPageChangeListener(viewPagerListener)

                // "icon_user.png" is the placeholder name stored when the profile has no avatar,
                // so the profile is fetched; any other value is loaded directly, with the spinner
                // shown until Glide reports success or failure.
                if (session.getAvatar() == "icon_user.png"){
                    getUserData()
                } else {
                    progressIcon.visibility = View.VISIBLE
                    Glide.with(this).load(session.getAvatar())
                            .listener(object : RequestListener<String, GlideDrawable> {
                                override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                                    progressIcon.visibility = View.GONE
                                    return false
                                }

                                override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                                    progressIcon.visibility = View.GONE
                                    return false
                                }
                            })
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView)
                }

                include1.setOnClickListener{
                    setIntro(2)
                }
                include2.setOnClickListener{
                    setIntro(3)
                }

                // Draws the dots for page 0 up front, since the page listener fires only on later
                // page changes.
                addBottomDots(0)

                viewPagerOnboardAdapter = ViewPagerOnboardAdapter()
                viewPagerOnboard.adapter = viewPagerOnboardAdapter
                viewPagerOnboard.addOnPageChangeListener(viewPagerOnboardPageChangeListener)

                // Skipping ends onboarding the same way the greeting does (greetings flag off) but
                // starts the tutorial overlays instead of the email check.
                skipButton.setOnClickListener{
                    onboardPArent.visibility = View.GONE
                    settings.setGreetings(false)
                    setIntro(1)
                }

                // Onboarding shows only while the greetings flag is set; otherwise the chain of
                // email, bike and permission checks starts right away.
                if (settings.isShowGreetings()) {
                    onboardPArent.visibility = View.VISIBLE
                } else {
                    isEmailVerified()
                }
                // Sent on both paths, so the tabs can unlock even while onboarding is on screen.
                getSubscriptionStatus()
            }
        } else {
            session.setLocale(defLanguange)
            setLanguage(defLanguange)
        }

    }

    /**
     * Runtime permissions exist only from API 23 (M); below that the settings dialog opens
     * directly. Both fine location and phone state must be granted; if either is missing, both are
     * requested again.
     */
    private fun checkPermissions(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                showSettingDialog()
            } else {
                requestPermission()
            }
        } else {
            showSettingDialog()
        }
    }

    /**
     * Asks VerifyEmailService for the email status: verify_email_status 0 opens a two-button
     * dialog, any other value goes straight to isUserHasBike. Only the close button continues to
     * isUserHasBike; the verify button queues a resend request and the chain stops there. A reply
     * without data or the status field only logs the JSONException.
     */
    private fun isEmailVerified(){
        val json = verifyEmailService.getEmailStatus(object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {
                try {
                    Log.d("emaaaaail", response.toString())
                    if (response!!.getJSONObject("data").getInt("verify_email_status") == 0) {
                        DialogBuilder(this@HomeActivity, getString(R.string.verify_email_title), "${getString(R.string.verify_email_desc)} ${session.getEmail()}").show_styled_dualbutton(
                                getString(R.string.verify_my_email),
                                object : Callable<Void?>{
                                    override fun call(): Void? {
                                        val resendEmailToken = verifyEmailService.resendEmailVerify(session.getEmail(), object : Response.Listener<JSONObject> {
                                            override fun onResponse(response: JSONObject?) {
                                                Toast.makeText(this@HomeActivity,"${getString(R.string.verify_email_sent)} ${session.getEmail()}", Toast.LENGTH_LONG).show()
                                            }
                                        })
                                        // The resend request built by the service is sent only
                                        // once it is added to the shared queue here.
                                        TbikeRequestQueue.getInstance(this@HomeActivity).addToRequestQueue(resendEmailToken)
                                        return null
                                    }
                                },
                                getString(R.string.close),
                                object : Callable<Void?>{
                                    override fun call(): Void? {
                                        isUserHasBike()
                                        return null
                                    }
                                })
                    } else {
                        isUserHasBike()
                    }
                } catch (ex: JSONException) {
                    Log.d("err-isEmailVerified", ex.message)
                }
            }
        })
        // The request returned by getEmailStatus is sent by adding it to the shared queue.
        TbikeRequestQueue.getInstance(this).addToRequestQueue(json)
    }

    /**
     * Returns the pager index i steps from the current page; for example currentItem 1 and i = 1
     * give 2.
     */
    private fun getItem(i: Int): Int = viewPager.currentItem + i

    /**
     * Fetches the version list and compares currentVersionCode with the Android entry (platform_id
     * 1). Example: current 5, latest 7, minimum 6 gives the forced dialog; current 6 gives the
     * optional one with skip; current 7 or more shows nothing. With no platform 1 entry both codes
     * stay 0 and nothing is shown.
     */
    private fun getLastVersion() {
        val req = StringRequestAsJson(this, null, Request.Method.GET, "https://api.example:443/tbike/auth/version", Response.Listener { response ->
            Log.d("latestVersion", response)
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getBoolean("status")) {
                    val versions = jsonObject.getJSONObject("data").getJSONArray("versions")
                    for (i in 0 until versions.length()) {
                        val version = versions.getJSONObject(i)
                        // platform 1 holds the Android version info
                        if (version.getInt("platform_id") == 1) {
                            latest_versioncode = version.getInt("versionCode")
                            min_versioncode = version.getInt("min_version_code")
                            break
                        }
                    }
                    if (currentVersionCode < latest_versioncode) {
                        if (currentVersionCode < min_versioncode) {
                            // below the minimum version the update cannot be skipped
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle("")
                            builder.setMessage(getString(R.string.update_desc))
                            builder.setCancelable(false)
                            builder.setPositiveButton(getString(R.string.update)) { _, _ ->
                                try {
                                    // The market scheme opens the store app; when no app handles
                                    // it, ActivityNotFoundException falls back to the store's web
                                    // page.
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageNames")))
                                } catch (e: ActivityNotFoundException) {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageNames")))
                                }
                                // The click handler shows the dialog again after the store opens,
                                // so it is still up when the user comes back.
                                builder.show()
                            }
                            builder.show()
                        } else {
                            DialogBuilder(this, getString(R.string.update_available_title), getString(R.string.update_available_content)).show_with_dualbutton(
                                    resources.getString(R.string.skip),
                                    Callable<Void?> { null },
                                    resources.getString(R.string.update),
                                    object : Callable<Void?> {
                                        override fun call(): Void? {
                                            try {
                                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageNames")))
                                            } catch (e: ActivityNotFoundException) {
                                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageNames")))
                                            }
                                            return null
                                        }
                                    })
                        }
                    }
                }
            } catch (ex: JSONException) {
                Log.e("JSON", ex.message)
            }
        }, Response.ErrorListener {
            Toast.makeText(this, "Cannot get latest version, connection problem", Toast.LENGTH_SHORT).show()
        })
        // Volley policy: 120000 ms timeout, 0 retries, backoff multiplier 1, so a slow server gets
        // a single attempt of up to two minutes.
        req.retryPolicy = DefaultRetryPolicy(
                120000, 0, 1f)
        TbikeRequestQueue.getInstance(this).addToRequestQueue(req)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFrag(HomeFragment(), tabLabels[0])
        adapter.addFrag(MyBikeFragment(), tabLabels[1])
        // Pager positions 0 to 3 match the label and icon indexes.
        adapter.addFrag(ExploreFragment(), tabLabels[2])
        adapter.addFrag(NotificationFragment(), tabLabels[3])
        viewPager.adapter = adapter
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFrag, so one position indexes
     * both; getCount follows the fragment list.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Returns the instance added in setupViewPager; FragmentPagerAdapter calls this only when
         * it has no fragment stored for that position yet.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
    }

    /**
     * With isActive false, every tab view except index 0 gets a touch listener that consumes
     * touches, and paging is turned off; with true, each listener returns false so touches reach
     * the tab again. The tab views are the children of the TabLayout's first child.
     */
    private fun activeTab(isActive: Boolean) {
        val tabs : LinearLayout = tabLayout.getChildAt(0) as LinearLayout
        val tabsCount = tabs.childCount

        for (i in 0 until tabsCount){
            if (!isActive) {
                if (i != 0){
                    // swallow touches so only the first tab can be selected
                    tabs.getChildAt(i).setOnTouchListener { _, _ -> true }
                }
            } else {
                tabs.getChildAt(i).setOnTouchListener { _, _ -> false }
            }
        }

        if (!isActive) {
            viewPager.setPagingEnabled(false)
        } else {
            viewPager.setPagingEnabled(true)
        }
    }

    /**
     * Inflates one custom_tab view per tab, with the default icon and the label for its index, and
     * installs it as that tab's custom view; getTabAt only works after setupWithViewPager has
     * created the four tabs.
     */
    private fun setupTabIcons() {
        tabHome = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as LinearLayout
        val tabIcon = tabHome.findViewById<View>(R.id.tab_icon) as ImageView
        val tabLabel = tabHome.findViewById<View>(R.id.tab_label) as TextView
        tabIcon.setImageResource(tabIconsDefault[0])
        tabLabel.text = tabLabels[0]

        tabMyBike = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as LinearLayout
        val tabIcon2 = tabMyBike.findViewById<View>(R.id.tab_icon) as ImageView
        val tabLabel2 = tabMyBike.findViewById<View>(R.id.tab_label) as TextView
        tabIcon2.setImageResource(tabIconsDefault[1])
        tabLabel2.text = tabLabels[1]

        tabExplore = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as LinearLayout
        val tabIcon3 = tabExplore!!.findViewById<View>(R.id.tab_icon) as ImageView
        val tabLabel3 = tabExplore!!.findViewById<View>(R.id.tab_label) as TextView
        tabIcon3.setImageResource(tabIconsDefault[2])
        tabLabel3.text = tabLabels[2]

        tabNotif = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as LinearLayout
        val tabIcon4 = tabNotif.findViewById<View>(R.id.tab_icon) as ImageView
        val tabLabel4 = tabNotif.findViewById<View>(R.id.tab_label) as TextView
        tabIcon4.setImageResource(tabIconsDefault[3])
        tabLabel4.text = tabLabels[3]

        tabLayout.getTabAt(0)!!.customView = tabHome
        tabLayout.getTabAt(1)!!.customView = tabMyBike
        tabLayout.getTabAt(2)!!.customView = tabExplore
        tabLayout.getTabAt(3)!!.customView  = tabNotif
    }

    /**
     * An open drawer is closed first. Otherwise the first press only sets doubleBackToExit and
     * posts a reset after 2000 ms; a second press before the reset calls super. Example: presses
     * 1.5 s apart leave the screen, presses 3 s apart just show the toast again.
     */
    override fun onBackPressed() {
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExit) {
                super.onBackPressed()
            } else {
                doubleBackToExit = true
                Toast.makeText(this, "Press back again to close the application.", Toast.LENGTH_SHORT).show()
                Handler().postDelayed(object : Runnable{
                    override fun run() {
                        doubleBackToExit = false
                    }
                }, 2000)
            }
        }
    }

    /**
     * Each item opens its screen; logout only asks for confirmation and calls logout on yes, while
     * no has no action. For any id the drawer then closes and true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when(id){
            R.id.nav_account -> startActivity(Intent(this, ProfileActivity::class.java))
            R.id.nav_help -> startActivity(Intent(this, HelpActivity::class.java))
            R.id.nav_reports -> startActivity(Intent(this, ReportProblemList2Activity::class.java))
            R.id.nav_faq -> startActivity(Intent(this, FAQActivity::class.java))
            R.id.nav_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.nav_privacy -> startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            R.id.nav_logout -> DialogBuilder(this, getString(R.string.logout_title), getString(R.string.logout_desc)).show_styled_dualbutton_horizontal(getString(R.string.yes), object : Callable<Void?>{
                override fun call(): Void? {
                    logout()
                    return null
                }
            }, getString(R.string.no), null)
        }

        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Session, settings and listBikeEndSubscription are created before super.onCreate, and
     * defLanguange starts as the stored locale, so if loadSettings fails the comparison in
     * initActivity matches and the screen is built in the current language.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        listBikeEndSubscription = arrayListOf()
        session = SessionHandler(this)
        settings = SettingsHandler(this)
        defLanguange = session.getLocale()

        super.onCreate(savedInstanceState)

        // Extras default to 0, so a launch without a notification skips the routing below.
        val alertType = intent.getIntExtra("alertTypeId", 0)
        val paramId = intent.getLongExtra("paramId", 0)
        val alertId = intent.getIntExtra("alertId", 0)

        // open the screen matching the notification's alert type
        if (alertType != 0) {
            when (alertType) {
                // Alert types 7 and 8 share the bike service screen. Type 9 passes paramId
                // on to the chat, type 10 opens the reminder, and any other nonzero type opens the
                // geo alert with alertId.
                7, 8 -> {
                    val intent = Intent(this, ServiceBikeActivity::class.java)
                    startActivity(intent)
                }
                9 -> {
                    val intent = Intent(this, ReportProblemChatActivity::class.java)
                    intent.putExtra("paramId", paramId)
                    startActivity(intent)
                }
                10 -> {
                    val intent = Intent(this, ReminderMaintenanceActivity::class.java)
                    startActivity(intent)
                }
                else -> {
                    val intent = Intent(this, GeoAlertDetailActivity::class.java)
                    intent.putExtra("alert_id", alertId)
                    startActivity(intent)
                }
            }
        }


        // The target screen is started before this layout is set; Home goes on with its own setup
        // underneath, so backing out of that screen returns here.
        setContentView(R.layout.activity_home)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        // The toggle only tracks drawer state; its indicator is turned off, and the burger icon
        // with its own click handler opens or closes the drawer.
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.setDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = false
        toggle.syncState()
        toolbar.setNavigationIcon(R.drawable.icon_menu_burger)
        toolbar.setNavigationOnClickListener {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else {
                drawer.openDrawer(GravityCompat.START)
            }
        }

        navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView!!.setNavigationItemSelectedListener(this)

        // Name, username, avatar and spinner all live in the drawer's first header view.
        headerNavigation = navigationView!!.getHeaderView(0)
        navigationName = headerNavigation!!.findViewById<TextView>(R.id.navigation_name)
        navigationUsername = headerNavigation!!.findViewById<TextView>(R.id.navigation_username)
        viewPagerOnboard = findViewById<View>(R.id.view_pager_onboard) as ViewPager
        dotsLayout = findViewById<View>(R.id.layoutDots) as LinearLayout
        skipButton = findViewById<View>(R.id.skip_button) as Button
        onboardPArent = findViewById<View>(R.id.parent_onboard_dialog) as RelativeLayout
        greetingParent = findViewById<View>(R.id.welcome_parent) as RelativeLayout
        greetingButton = findViewById<View>(R.id.greeting_button) as Button
        greetingTitle = findViewById<View>(R.id.greeting_title) as TextView
        include1 = findViewById<View>(R.id.tutorial_1)
        include2 = findViewById<View>(R.id.tutorial_2)
        tabLayout = findViewById<View>(R.id.tabs) as TabLayout
        imageView = headerNavigation!!.findViewById<CircleImageView>(R.id.imageView)
        progressIcon = headerNavigation!!.findViewById<ProgressBar>(R.id.progressIcons)

        // Starts the request chain; initActivity runs only at its end, so tabs and onboarding are
        // not set up before both requests have answered.
        loadPackages()
    }

    /**
     * Posts the username and, from the reply, stores user_avatar in the session and loads it into
     * the drawer header. The blocking dialog and the header spinner are both shown; the dialog
     * closes on either reply, the spinner when Glide finishes.
     */
    private fun getUserData() {
        progressIcon.visibility = View.VISIBLE
        val json = JSONObject()
        try {
            json.put("username", session.getUsername())
        } catch (e: JSONException) {
            Log.e("JSON", e.message)
        }

        // Not cancelable: it closes when a response or an error arrives.
        val progressDialog = ProgressDialog.show(this,"",getString(R.string.please_wait),true,false)
        val req = StringRequestAsJson(this, json, Request.Method.POST, "https://api.example:443/tbike/mobile_home/profile", Response.Listener { response ->
            // A Home recreated meanwhile asks for the profile itself; this one has no views to fill.
            if (isDestroyed) return@Listener
            progressDialog.dismiss()
            Log.d("getUserData", response)
            try {
                val data = JSONObject(response).getJSONObject("data")
                val dob = Calendar.getInstance()
                dob.timeInMillis = data.getLong("dob")
                var avatar = data.getString("user_avatar")
                // A null avatar falls back to the placeholder name, which also makes the next
                // launch fetch the profile again.
                if (data.isNull("user_avatar")) avatar = "icon_user.png"
                // Stored before the load, so onResume and later launches read the same name.
                session.setAvatar(avatar)
                // The avatar name is appended to the resources path; ALL keeps the image in the
                // disk cache, and the icon_user drawable shows if the load fails.
                Glide.with(this).load("https://api.example:443/tbike/resources/" + avatar)
                        .listener(object : RequestListener<String, GlideDrawable> {
                            override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                                progressIcon.visibility = View.GONE
                                return false
                            }

                            override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                                progressIcon.visibility = View.GONE
                                return false
                            }
                        })
                        .error(R.drawable.icon_user)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView)



            } catch (ex: JSONException) {
                Log.d("err-getUserData", ex.message)
            }
        }, Response.ErrorListener { error ->
            progressDialog.dismiss()
            // The dialog is dismissed before the error goes to the shared error listener.
            DefaultResponseErrorListener.getInstance(this.applicationContext).onErrorResponse(error)
        })
        TbikeRequestQueue.getInstance(this.applicationContext).addToRequestQueue(req)
    }

    /**
     * First step of the start-up chain: posts a pagination parameter (empty search, length 10) and
     * stores the current package list in the shared Constant.packagesBikes. A false status or a
     * network error shows a toast but still calls loadSettings, so start-up goes on after a
     * failure.
     */
    private fun loadPackages() {
        val progressLoad = ProgressDialog.show(this,"",getString(R.string.load_settings),true,false)
        val param = PaginationAllParam()
        param.search = ""
        param.length = 10

        val json = StringRequestAsJson(this, param.jsonObject, Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/packages/current", Response.Listener { response ->
            progressLoad.cancel()
            Log.d("LOAD_PACKAGES", response)
            // Gson reads only the status wrapper here; the list itself is parsed from the raw JSON
            // below with a TypeToken, so the generic ArrayList<PackageBikeStatus> type is kept.
            val result = Gson().fromJson(response.toString(), RequestResponse::class.java)
            if (result.status) {
                val data = JSONObject(response)
                val rawData = data.getJSONObject("data").getJSONArray("list")
                val typeToken = object : TypeToken<ArrayList<PackageBikeStatus>>() {}
                Constant.packagesBikes = Gson().fromJson(rawData.toString(), typeToken.type)
            } else {
                Toast.makeText(this, "Cannot load Packages Status from server", Toast.LENGTH_SHORT).show()
            }
            loadSettings()
        }, Response.ErrorListener { error ->
            progressLoad.cancel()
            error.printStackTrace()
            Toast.makeText(this, "Cannot load Packages Status from server", Toast.LENGTH_SHORT).show()
            loadSettings()
        })
        TbikeRequestQueue.getInstance(this).addToRequestQueue(json)
    }

    /**
     * Second step: reads the account language. language_id 1 selects "in"; any other id selects
     * "en". A missing status or data, a false status, a parse error or a network error leaves
     * defLanguange as the stored locale and shows a toast. initActivity runs after every outcome.
     */
    private fun loadSettings() {
        val progressDialog = ProgressDialog.show(this,"",getString(R.string.load_settings),true,false)
        val json = StringRequestAsJson(this, null, Request.Method.GET, "https://api.example:443/tbike/mobile_misc/setting/language", Response.Listener { response ->
            progressDialog.cancel()
            Log.d("getLanguage", response)
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("status")){
                    if (jsonObject.getBoolean("status")){
                        if (jsonObject.has("data")){
                            val data = jsonObject.getJSONObject("data")
                            // The string "null" maps to 2 before the test; example: "null" gives
                            // "en", 1 gives "in", 3 gives "en".
                            val lang = if (data.getString("language_id") == "null") 2 else data.getInt("language_id")
                            if (lang == 1){
                                defLanguange = "in"
                            } else {
                                defLanguange = "en"
                            }
                        } else {
                            Toast.makeText(this, "Cannot load settings from server", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, "Cannot load settings from server", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Cannot load settings from server", Toast.LENGTH_SHORT).show()
                }
            } catch (ex: JSONException) {
                Toast.makeText(this, "Cannot load settings from server", Toast.LENGTH_SHORT).show()
                Log.e("LOAD_SETTINGS", ex.message)
            }

            initActivity()
        }, Response.ErrorListener { error ->
            progressDialog.cancel()
            Log.e("LOAD_SETTINGS", error.message)
            Toast.makeText(this, "Cannot load settings from server", Toast.LENGTH_SHORT).show()
            initActivity()
        })
        TbikeRequestQueue.getInstance(this).addToRequestQueue(json)
    }


    /**
     * When device info was sent before, it first posts the device IMEI to turn push notifications
     * off, and logoutUser runs on every outcome: true or false status, bad JSON or network error.
     * Otherwise it logs out at once. The MissingPermission lint warning is suppressed for
     * deviceId, which needs the phone-state permission asked for in checkPermissions.
     */
    @SuppressLint("MissingPermission")
    private fun logout(){
        if (session.hasSentDeviceInfo()) {
            val telephonyManager = this@HomeActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val json = JSONObject()
            json.put("imei", telephonyManager.deviceId)
            val req = StringRequestAsJson(this, json, Request.Method.POST, "https://api.example:443/tbike/mobile_misc/disable_push_notif", Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getBoolean("status")) {
                        session.logoutUser()
                    } else {
                        session.logoutUser()
                    }
                } catch (ex: JSONException) {
                    Log.e("JSON", ex.message)
                    session.logoutUser()
                }
            }, Response.ErrorListener { error ->
                error.printStackTrace()
                session.logoutUser()
            })
            // One retry with multiplier 1: Volley doubles the timeout for the retry, so the
            // attempts wait 120000 ms and then 240000 ms before the error branch logs out anyway.
            req.retryPolicy = DefaultRetryPolicy(
                    120000, 1, 1f)
            TbikeRequestQueue.getInstance(this).addToRequestQueue(req)
        } else {
            session.logoutUser()
        }
    }

    /**
     * Pending requests queued elsewhere under these two tags are cancelled when the window goes
     * away; onDestroy repeats the same cancellation.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        TbikeRequestQueue.getInstance(applicationContext).cancelPendingRequests("BIKE_LOCATION_REQUEST")
        TbikeRequestQueue.getInstance(applicationContext).cancelPendingRequests("REFRESH_BIKE_LOCATION_REQUEST")
    }

    override fun onResume() {
        super.onResume()
        // Location provider changes are watched only while the activity is resumed; the receiver is
        // unregistered in onPause.
        registerReceiver(gpsLocationReceiver, IntentFilter(BROADCAST_ACTION))

        // Header text and avatar are reread from the session on every resume, so values changed in
        // the session while away show on return.
        navigationName.text = session.getFullName()
        navigationUsername.text = session.getUsername()

        progressIcon.visibility = View.VISIBLE

        Glide.with(this).load(session.getAvatar())
                .listener(object : RequestListener<String, GlideDrawable> {
                    override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        progressIcon.visibility = View.GONE
                        return false
                    }

                    override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                        progressIcon.visibility = View.GONE
                        return false
                    }
                })
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
    }

    override fun onPause() {
        super.onPause()
        if (gpsLocationReceiver != null)
            unregisterReceiver(gpsLocationReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        TbikeRequestQueue.getInstance(applicationContext).cancelPendingRequests("BIKE_LOCATION_REQUEST")
        TbikeRequestQueue.getInstance(applicationContext).cancelPendingRequests("REFRESH_BIKE_LOCATION_REQUEST")
    }

    /**
     * Asks for fine location and phone state together under ACCESS_FINE_LOCATION_INTENT_ID; the
     * answer arrives in onRequestPermissionsResult.
     */
    private fun requestPermission(){
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE), ACCESS_FINE_LOCATION_INTENT_ID)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE), ACCESS_FINE_LOCATION_INTENT_ID)
        }
    }

    /**
     * grantResults follows the order in requestPermission, so index 0 is fine location and index 1
     * phone state. With both granted, the client is built and connected if initActivity has not
     * done so, then the settings dialog opens. When the system will not show a rationale (as after
     * "don't ask again"), a toast shows and the screen closes; otherwise a dialog offers to ask
     * again or close.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            ACCESS_FINE_LOCATION_INTENT_ID -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient == null) {
                        mGoogleApiClient = GoogleApiClient.Builder(this)
                                .addApi(LocationServices.API)
                                .build()
                        mGoogleApiClient!!.connect()
                        showSettingDialog()
                    } else {
                        showSettingDialog()
                    }
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        Toast.makeText(this, "Permission denied. Please allow some permission.", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        DialogBuilder(this, "Need Permission", "This app needs your current location & phone info").show_with_dualbutton(
                                "grant",
                                object : Callable<Void?> {
                                    override fun call(): Void? {
                                        requestPermission()
                                        return null
                                    }
                                },
                                getString(R.string.cancel),
                                object : Callable<Void?> {
                                    override fun call(): Void? {
                                        finish()
                                        return null
                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * Checks through the connected client whether device settings allow a high-accuracy request
     * (30 s interval, 5 s fastest). SUCCESS goes on to startLocationUpdates; RESOLUTION_REQUIRED
     * opens the system enable-location dialog, whose answer returns to onActivityResult under
     * REQUEST_CHECK_SETTINGS; SETTINGS_CHANGE_UNAVAILABLE only logs, so no location is read.
     */
    private fun showSettingDialog() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (30 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        // Marks location as required for continuing, which changes how the system dialog is
        // worded.
        builder.setAlwaysShow(true)

        val result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())
        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(p0: LocationSettingsResult) {
                val status : Status = p0.status
                val settingState : LocationSettingsStates = p0.locationSettingsStates
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {
                        startLocationUpdates()
                        Log.d("xxxxxxxxx","on result success")
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.d("xxxxxxxxx","on result required")
                        status.startResolutionForResult(this@HomeActivity, REQUEST_CHECK_SETTINGS)
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        Log.d("xxxxxxxxx","on change unavailable")
                    }
                }
            }
        })
    }

    private var mLocationRequest: LocationRequest? = null

    /**
     * Builds a 10000 ms / 2000 ms high-accuracy request, submits it to the settings client, then
     * reads the last known location once; no continuous updates are requested, so the coordinates
     * change only when this path runs again.
     */
    private fun startLocationUpdates() {
        Log.d("xxxxxxxxx","on start loc update")
        mLocationRequest = LocationRequest()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.interval = UPDATE_INTERVAL
        mLocationRequest!!.fastestInterval = FASTEST_INTERVAL

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest!!)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)
        getLastLocation()
    }

    /**
     * Reads the fused provider's cached last location; a null result, when no fix is cached, sends
     * nothing to the screens, and a failure only prints the stack trace.
     */
    private fun getLastLocation() {
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
        Log.d("xxxxxxxxx","on get location")
        fusedLocationProviderClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null){
                        onGetCurrentLocation(location)
                        Log.d("xxxxxxxxx","on location is not null")
                    }
                }.addOnFailureListener(OnFailureListener { e -> e.printStackTrace() })
    }

    /**
     * Each successful read overwrites the stored pair before both singletons receive it.
     */
    private fun onGetCurrentLocation(location: Location){
        currentLat = location.latitude
        currentLng = location.longitude

        Log.d("xxxxxxxxx","on notify the interface")
        HomeInterface.getInstance().acceptState(currentLat, currentLng)
        HomeMyTbikeInterface.getInstance().acceptState(currentLat, currentLng)
    }

    /**
     * For REQUEST_CHECK_SETTINGS, OK reruns checkPermissions so the settings check runs again with
     * location on; cancel closes the screen. Every result, this one included, is then posted to
     * the ActivityResultBus queue.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Log.e("Settings", "Result OK")
                    Toast.makeText(this, "GPS is Enabled", Toast.LENGTH_SHORT).show()
                    checkPermissions()
                }
                Activity.RESULT_CANCELED -> {
                    Log.e("Settings", "Result Cancel")
                    Toast.makeText(this, "GPS is Disabled", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
        ActivityResultBus.getInstance().postQueue(ActivityResultEvent(requestCode, resultCode, data))
    }

    /**
     * Steps the tutorial: 1 shows the first overlay, 2 swaps to the second, 3 hides it and
     * spotlights the My T-Bike tab, 4 spotlights the Notification tab with a circle. The overlay
     * clicks set in initActivity move 1 to 2 and 2 to 3, the spotlight click moves 3 to 4, and the
     * last click recreates the activity. A fresh random 15-character usage id each time keeps the
     * library from treating a spotlight as already seen.
     */
    private fun setIntro(count : Int){
        when (count){
            1 -> {
                include1.visibility = View.VISIBLE
            }
            2 -> {
                include1.visibility = View.GONE
                include2.visibility = View.VISIBLE
            }
            3 -> {
                include2.visibility = View.GONE
                MaterialIntroView.Builder(this)
                        .enableDotAnimation(false)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.NORMAL)
                        .setDelayMillis(100)
                        .enableFadeAnimation(true)
                        .performClick(true)
                        .setInfoText(getString(R.string.tutor_3_desc))
                        .setTarget(tabMyBike)
                        .setUsageId(CommonHandler.getRandomString(15))
                        .setListener(object : MaterialIntroListener {
                            override fun onUserClicked(materialIntroViewId: String?) {
                                setIntro(4)
                            }
                        })
                        .show()
            }
            4 -> {
                MaterialIntroView.Builder(this)
                        .enableDotAnimation(false)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.NORMAL)
                        .setDelayMillis(100)
                        .enableFadeAnimation(true)
                        .performClick(true)
                        .setInfoText(getString(R.string.tutor_4_desc))
                        .setShape(ShapeType.CIRCLE)
                        .setTarget(tabNotif)
                        .setUsageId(CommonHandler.getRandomString(15))
                        .setListener(object : MaterialIntroListener {
                            override fun onUserClicked(materialIntroViewId: String?) {
                                // The greetings flag is already off by now, so the rebuilt screen
                                // runs the email check instead of onboarding.
                                recreate()
                            }
                        })
                        .show()
            }
        }
    }

    /**
     * Serves the four onboarding layouts as plain views: each page inflates layouts[position] into
     * the container and returns the view itself, which is why isViewFromObject compares with
     * equality and destroyItem removes that same object.
     */
    inner class ViewPagerOnboardAdapter : PagerAdapter() {

        private lateinit var layoutInflater: LayoutInflater

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(layouts[position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }


        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }
    }

    private lateinit var viewPagerOnboardAdapter : ViewPagerOnboardAdapter

    /**
     * Posts an empty body and decides the tab lock from the summary. Some bikes with none inactive
     * unlocks the tabs. With inactive bikes, tabs unlock only while at least one bike is active,
     * and a dialog lists the inactive names. Example: 3 bikes, 1 inactive unlocks and lists one
     * name; 3 bikes, 3 inactive keeps the lock and lists all three. No bikes keeps the lock with
     * no message; a false status or network error shows a toast.
     */
    private fun getSubscriptionStatus(){

        var json = JSONObject()

        val req = StringRequestAsJson(this, json, Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/subs_summary", Response.Listener { response ->
            Log.d("getSubscriptionSummary", response)
            val result = Gson().fromJson(response.toString(), RequestResponse::class.java)
            if (result.isStatus) {
                // result.data goes through Gson's toJson and back so the untyped data is read as
                // SubscriptionSummary.
                val summary = Gson().fromJson(Gson().toJson(result.data), SubscriptionSummary::class.java)
                if (summary.totalBike.toInt() > 0 && summary.totalInactive != null && summary.totalInactive == 0){
                    activeTab(true)
                } else if (summary.totalBike.toInt() > 0 && summary.totalInactive.toInt() > 0){
                    if (summary.totalInactive != summary.totalBike) {
                        activeTab(true)
                    }
                    // Joins names with commas and no spaces, with no comma after the last; for
                    // example A, B, C give "A,B,C". Each name is also appended to
                    // listBikeEndSubscription.
                    var bikeEndSubscription = ""
                    for (i in 0 until summary.inactiveBikes.size) {
                        listBikeEndSubscription!!.add(summary.inactiveBikes[i])
                        bikeEndSubscription += summary.inactiveBikes[i] + if (i < summary.inactiveBikes.size - 1) "," else ""
                    }
                    // The joined names fill the placeholder in the localized message.
                    val message = String.format(getString(R.string.subsription_end_desc), bikeEndSubscription)
                    DialogBuilder(this, "", message).show_and_dismiss()
                }
            } else {
                Log.e("ERROR_SUBSCRIPTION", result.message)
                Toast.makeText(this, getString(R.string.error_subscription), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            error.printStackTrace()
            Toast.makeText(this, getString(R.string.error_subscription), Toast.LENGTH_SHORT).show()
        })
        TbikeRequestQueue.getInstance(this).addToRequestQueue(req)

    }

    /**
     * Fetches the bike list: an empty listBike shows the greeting overlay, whose taps lead on to
     * checkPermissions or the add-bike screen; one or more bikes go straight to checkPermissions.
     * A reply without data or listBike only logs, and network errors go to the shared error
     * listener.
     */
    private fun isUserHasBike() {
        val json = JSONObject()

        val req = StringRequestAsJson(this, json, Request.Method.POST, "https://api.example:443/tbike/mobile_mytbike/list", Response.Listener { response ->
            try {
                val jsonObject = JSONObject(response)
                val data = jsonObject.getJSONObject("data")
                val listBike = data.getJSONArray("listBike")

                if (listBike.length() == 0){
                    greetingParent.visibility = View.VISIBLE
                } else {
                    checkPermissions()
                }
            } catch (ex: JSONException) {
                Log.e("JSON", ex.message)
            }
        }, DefaultResponseErrorListener.getInstance(this))
        TbikeRequestQueue.getInstance(this).addToRequestQueue(req)
    }

    /**
     * Posted by gpsLocationReceiver to reopen the location-settings check.
     */
    private val sendUpdatesToUI = Runnable {
        showSettingDialog()
    }

    /**
     * Registered in onResume and unregistered in onPause; only provider-change intents are
     * handled, and GPS being on just shows a toast.
     */
    private val gpsLocationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.action == BROADCAST_ACTION){
                val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(this@HomeActivity, "GPS is Enabled in your device", Toast.LENGTH_SHORT).show()
                } else {
                    // With GPS turned off, the enable-location dialog is shown again after 10 ms
                    // so the user is prompted to switch it back on. Before initActivity has built
                    // the client, its own start-up permission check shows the dialog.
                    if (mGoogleApiClient != null) Handler().postDelayed(sendUpdatesToUI,10)
                    Toast.makeText(this@HomeActivity, "GPS is Disabled in your device", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }
}
