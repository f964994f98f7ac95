/*
 * Shows one bike's remote settings and sends each change to a server endpoint as JSON. The
 * settings are an engine on/off switch, three alert switches and a speed-limit bar. onCreateView
 * reads the bike id from the arguments that newInstance sets, binds the views, checks package
 * features and starts two loads. getBikeSettings fills the controls from the server and only then
 * hooks the switches to onCheckedChanged, which routes engine changes to changeEngineStatus and
 * alert changes to changeSettings. Each update shows a progress dialog that only its own callbacks
 * dismiss, and after an engine request startCountDown locks the engine switch for block_time.
 */
package id.telkomsel.tbike.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

import id.telkomsel.tbike.R
import id.telkomsel.tbike.activity.GeoFenceActivity
import id.telkomsel.tbike.activity.PackageStatusActivity
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.interfaces.MyBikeEngineInterface
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.toolbox.DialogBuilder
import id.telkomsel.tbike.utility.PackageUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Callable

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is itself the check listener, so one handler serves all four switches and tells
 * them apart by view id.
 */
class MyBikeSettingsFragment : Fragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Bound in onCreateView and used with !!, so they must only be touched after the view is
     * inflated.
     */
    private var switchEngine: SwitchCompat? = null
    private var switchTemperature: SwitchCompat? = null
    private var switchSpeed: SwitchCompat? = null
    private var switchGeofence: SwitchCompat? = null

    private var seekBarSpeedLimit: SeekBar? = null

    private var geoFenceButton: Button? = null
    private var packageButton: Button? = null

    private var speedLimitlabel: TextView? = null

    private var engineStatusLbl: TextView? = null

    /**
     * Stays 0 until readBundle runs; Bundle.getInt also yields 0 when the key is absent.
     */
    private var bike_id: Int = 0
    /**
     * Built in onCreateView and applied to the engine, alert and speed-limit updates.
     */
    private var retryPolicy: DefaultRetryPolicy? = null

    /**
     * Initial request timeout in milliseconds, 120000 ms being two minutes.
     */
    private val TIME_OUT = 120000
    /**
     * Length in milliseconds of the engine-switch lock started after each engine reply; with the
     * 1000 ms tick interval that is about five ticks.
     */
    private val block_time = 5000

    /**
     * Cleared on every countdown tick and set again when the countdown finishes.
     */
    private var isAlowedToResend = true;

    /**
     * Filled in onCreateView from PackageUtil.checkFeature for the current bike_id.
     */
    var featureSpeed = false

    var featureGeofence = false

    var featureEngineOnOff = false


    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        @SuppressLint("SetTextI18n")
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Runs on every progress change, including the one set by getBikeSettings, because
            // fromUser is not checked; progress 45 shows "45 \nKm/h".
            speedLimitlabel!!.text = "" + progress + " \nKm/h"
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Only values of 30 and above are sent. For lower values the bar and label are left
            // where the user released them, and nothing is saved.
            if (seekBar.progress < 30) {
                Toast.makeText(context, "Speed limit cannot less than 30Km/h", Toast.LENGTH_SHORT).show()
            } else {
                // Releasing the bar at 45 posts bike_speed_limit 45 for this bike.
                changeSpeedLimit(seekBar.progress)
            }
        }
    }

    /**
     * Sends the switch's current state as 1 or 0; the listener fires after the toggle, so
     * isChecked is already the new value. On success the engine label follows the status the
     * server returns, not the switch.
     */
    private fun changeEngineStatus() {
        // Indeterminate and not cancelable, so the user cannot close it; only the response and
        // error callbacks dismiss it.
        val dialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false)

        val params = JSONObject()
        try {
            params.put("bike_id", bike_id)
            params.put("bike_engine_status", if (switchEngine!!.isChecked) 1 else 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = StringRequestAsJson(context, params, Request.Method.POST,
                "https://api.example:443/tbike/mobile_misc/engine_status/update",
                object : Response.Listener<String> {
                    override fun onResponse(s: String) {
                        Log.d("changeEngineStatus", s)
                        // The lock starts on any reply, whether status is true or false, and also
                        // on network errors below.
                        startCountDown()
                        dialog.dismiss()
                        try {
                            val `object` = JSONObject(s)
                            if (`object`.getBoolean("status")) {

                                val data = `object`.getJSONObject("data")
                                val engine_status = data.getInt("bike_engine_status")
                                val engine_lock = data.getInt("bike_engine_lock")

                                // Passes the server's engine lock value to the shared
                                // MyBikeEngineInterface instance.
                                MyBikeEngineInterface.getmInstance().acceptState(engine_lock)

                                if (engine_status == 1) {
                                    engineStatusLbl!!.text = getString(R.string.engine_status_on)
                                } else {
                                    engineStatusLbl!!.text = getString(R.string.engine_status_off)
                                }

                                Toast.makeText(context, getString(R.string.data_saved), Toast.LENGTH_SHORT).show()
                            } else {
                                // A false status shows the server's message in a dialog, and the
                                // label keeps its old text.
                                DialogBuilder(context, `object`.getString("message")).show_and_dismiss()
                            }
                        } catch (e: JSONException) {
                            // By this point the dialog is already dismissed and the countdown
                            // started, so a malformed reply leaves the screen usable.
                            Log.d("changeStatus", e.message, e)
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(e: VolleyError) {
                Log.d("err-changeEngineStatus", e.message, e)
                startCountDown()
                dialog.dismiss()
                Toast.makeText(context, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show()
            }
        })
        json.setRetryPolicy(retryPolicy)
        TbikeRequestQueue.getInstance(context).addToRequestQueue(json)
    }

    /**
     * Posts all three alert flags at once, so toggling any one switch sends the full current alert
     * state. The temperature switch is the one sent as bike_tamper_alert.
     */
    private fun changeSettings() {
        val dialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false)
        val params = JSONObject()
        params.put("bike_id", bike_id)
        params.put("bike_speed_alert", if (switchSpeed!!.isChecked) 1 else 0)
        params.put("bike_geofence_alert", if (switchGeofence!!.isChecked) 1 else 0)
        params.put("bike_tamper_alert", if (switchTemperature!!.isChecked) 1 else 0)
        val json = StringRequestAsJson(context, params, Request.Method.POST,
                "https://api.example:443/tbike/mobile_misc/setting/alert/update",
                object : Response.Listener<String> {
                    override fun onResponse(s: String) {
                        Log.d("changeSettings", s)
                        dialog.dismiss()
                        val `object` = JSONObject(s)
                        if (`object`.getBoolean("status")) {
                            Toast.makeText(context, getString(R.string.data_saved), Toast.LENGTH_SHORT).show()
                        } else {
                            DialogBuilder(context, `object`.getString("message")).show_and_dismiss()
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(e: VolleyError) {
                Log.d("err-changeSettings", e.message, e)
                dialog.dismiss()
                Toast.makeText(context, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show()
            }
        })
        json.setRetryPolicy(retryPolicy)
        TbikeRequestQueue.getInstance(context).addToRequestQueue(json)
    }

    /**
     * Called only from onStopTrackingTouch, which passes values of 30 or more.
     */
    private fun changeSpeedLimit(progress: Int) {
        val dialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false)
        val params = JSONObject()
        params.put("bike_id", bike_id)
        params.put("bike_speed_limit", progress)
        val json = StringRequestAsJson(context, params, Request.Method.POST,
                "https://api.example:443/tbike/mobile_misc/speed_limit/update",
                object : Response.Listener<String> {
                    override fun onResponse(s: String) {
                        Log.d("changeSpeedLimit", s)
                        dialog.dismiss()
                        val `object` = JSONObject(s)
                        if (`object`.getBoolean("status")) {
                            Toast.makeText(context, getString(R.string.data_saved), Toast.LENGTH_SHORT).show()
                        } else {
                            DialogBuilder(context, `object`.getString("message")).show_and_dismiss()
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(e: VolleyError) {
                Log.d("err-changeStatus", e.message, e)
                dialog.dismiss()
                Toast.makeText(context, getString(R.string.connection_problem_try), Toast.LENGTH_SHORT).show()
            }
        })
        json.setRetryPolicy(retryPolicy)
        TbikeRequestQueue.getInstance(context).addToRequestQueue(json)
    }

    /**
     * Loads the saved engine, alert and speed-limit values for bike_id and applies them to the
     * controls.
     */
    private fun getBikeSettings() {
        val dialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false)
        val params = JSONObject()
        try {
            params.put("bike_id", bike_id)
        } catch (e: JSONException) {
            Log.d("getBikeSettings", e.message, e)
        }

        val json1 = StringRequestAsJson(context, params, Request.Method.POST,
                "https://api.example:443/tbike/mobile_misc/bike_setting",
                object : Response.Listener<String> {
                    override fun onResponse(s: String) {
                        Log.d("getBikeSettings", s)
                        dialog.dismiss()
                        // A fragment closed while loading has no views or strings to fill.
                        if (!isAdded) return
                        val `object` = JSONObject(s)
                        if (`object`.getBoolean("status")) {
                            val data = `object`.getJSONObject("data")
                            val bike_engine_status = data.getInt("bike_engine_status")
                            val bike_engine_lock = data.getInt("bike_engine_lock")

                            val bike_tamper_alert = data.getInt("bike_tamper_alert")
                            val bike_speed_alert = data.getInt("bike_speed_alert")
                            val bike_geofence_alert = data.getInt("bike_geofence_alert")
                            val bike_speed_limit = data.getInt("bike_speed_limit")

                            MyBikeEngineInterface.getmInstance().acceptState(bike_engine_lock)

                            // On the first successful load no check listener is attached yet, so
                            // these assignments post nothing back to the server.
                            switchEngine!!.isChecked = bike_engine_status == 1
                            switchTemperature!!.isChecked = bike_tamper_alert == 1
                            switchSpeed!!.isChecked = bike_speed_alert == 1
                            switchGeofence!!.isChecked = bike_geofence_alert == 1
                            // This fires onProgressChanged and so updates the label, but not
                            // onStopTrackingTouch, so no speed-limit request is sent.
                            seekBarSpeedLimit!!.progress = bike_speed_limit
                            if (bike_engine_status == 1) {
                                engineStatusLbl!!.text = getString(R.string.engine_status_on)
                            } else {
                                engineStatusLbl!!.text = getString(R.string.engine_status_off)
                            }

                            // listeners are attached only after the loaded state is applied
                            switchEngine!!.setOnCheckedChangeListener(this@MyBikeSettingsFragment)
                            switchTemperature!!.setOnCheckedChangeListener(this@MyBikeSettingsFragment)
                            switchSpeed!!.setOnCheckedChangeListener(this@MyBikeSettingsFragment)
                            switchGeofence!!.setOnCheckedChangeListener(this@MyBikeSettingsFragment)

                        } else {
                            DialogBuilder(context, `object`.getString("message"))
                        }
                    }
                }, object : Response.ErrorListener {

            // The retry action calls getBikeSettings again, opening a fresh dialog and request;
            // cancel leaves the layout defaults in place with no switch listeners attached.
            override fun onErrorResponse(error: VolleyError) {
                dialog.dismiss()
                Log.d("err-getBikeSettings", error.message, error)
                // the user may retry until the settings are loaded, while the fragment is shown
                if (isAdded) DialogBuilder(context, getString(R.string.connection_problem_try)).show_with_dualbutton(
                        getString(R.string.try_again), Callable<Void> { getBikeSettings(); null }, getString(R.string.cancel), null)
            }
        })

        TbikeRequestQueue.getInstance(context).addToRequestQueue(json1)
    }

    @SuppressLint("SetTextI18n")
    private fun getSubscriptionStatus() {
        val params = JSONObject()
        params.put("bike_id", bike_id)
        val request = StringRequestAsJson(context, params, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/check_subs",
                object : Response.Listener<String> {
                    override fun onResponse(s: String) {
                        Log.d("getSubscription", s)
                        val `object` = JSONObject(s)
                        if (`object`.getBoolean("status")) {

                            val data = `object`.getJSONObject("data")
                            val is_valid = data.getBoolean("valid")
                            // Read as epoch milliseconds, since it is assigned to the calendar's
                            // timeInMillis.
                            val milisuntilExpires = data.getLong("subscription_due_date")
                            val format = SimpleDateFormat("dd MMMM yyyy")
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = milisuntilExpires


                        } else {
                            Toast.makeText(context, "Cannot get subscription status", Toast.LENGTH_SHORT).show()
                        }
                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(e: VolleyError) {
                e.printStackTrace()
                Toast.makeText(context, "Cannot get subscription status", Toast.LENGTH_SHORT).show()
            }
        })
        TbikeRequestQueue.getInstance(context).addToRequestQueue(request)
    }

    /**
     * A null bundle leaves bike_id unchanged. onCreateView passes arguments!!, so a missing bundle
     * throws there before this runs.
     */
    private fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            bike_id = bundle.getInt("bike_id")
        }
    }

    /**
     * Passed as the retry count to DefaultRetryPolicy, so each update is attempted once before its
     * error callback runs.
     */
    private val RETRY_ATTEMPT: Int = 0
    /**
     * Time left on the running countdown, updated on each tick and reset to 0 at the end.
     */
    private var milis_until_finish: Long = 0

    // disables the engine switch for block_time ms after an engine request
    private fun startCountDown() {
        // CountDownTimer sends its first tick right after start, so the switch is disabled at once
        // and enabled again in onFinish about five seconds later. Each call starts a new timer.
        object : CountDownTimer(block_time.toLong(), 1000) {
            override fun onFinish() {
                isAlowedToResend = true
                milis_until_finish = 0
                switchEngine!!.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                milis_until_finish = millisUntilFinished
                isAlowedToResend = false
                switchEngine!!.isEnabled = false
            }
        }.start();

    }

    /**
     * Once attached, this fires for both user taps and programmatic isChecked changes. The three
     * alert switches share changeSettings.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.switch_engine -> changeEngineStatus()
            R.id.switch_temperature -> changeSettings()
            R.id.switch_speed -> changeSettings()
            R.id.switch_geofence -> changeSettings()
        }
    }

    /**
     * bike_id is read before the feature checks, buttons and requests that use it. retryPolicy is
     * built before any switch can trigger an update.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mybike_settings, container, false)

        val bundle = arguments!!
        readBundle(bundle)

        switchEngine = view.findViewById(R.id.switch_engine)
        switchTemperature = view.findViewById(R.id.switch_temperature)
        switchSpeed = view.findViewById(R.id.switch_speed)
        switchGeofence = view.findViewById(R.id.switch_geofence)
        geoFenceButton = view.findViewById(R.id.geofence_button)
        packageButton = view.findViewById(R.id.button_package)
        seekBarSpeedLimit = view.findViewById(R.id.seek_speed_limit)
        speedLimitlabel = view.findViewById(R.id.label_speed_limit)
        engineStatusLbl = view.findViewById(R.id.engine_status)

        // Each flag comes from PackageUtil for this bike, using the numeric codes shown.
        featureSpeed = PackageUtil.checkFeature(bike_id, 4)
        featureGeofence = PackageUtil.checkFeature(bike_id, 2)
        featureEngineOnOff = PackageUtil.checkFeature(bike_id, 1)


        // Arguments are the initial timeout, maximum retries and backoff multiplier.
        retryPolicy = DefaultRetryPolicy(TIME_OUT,
                RETRY_ATTEMPT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // Both buttons open their activity with bike_id as the "bike_id" extra.
        geoFenceButton!!.setOnClickListener {
            startActivity(Intent(context, GeoFenceActivity::class.java).putExtra("bike_id", bike_id))
        }

        packageButton!!.setOnClickListener {
            val intent = Intent(context,
                    PackageStatusActivity::class.java)
            intent.putExtra("bike_id", bike_id)
            startActivity(intent)
        }

        seekBarSpeedLimit!!.isActivated = true
        seekBarSpeedLimit!!.setOnSeekBarChangeListener(seekBarChangeListener)


        // Both requests are queued together. The settings dialog blocks input until
        // getBikeSettings gets an answer.
        getSubscriptionStatus()
        getBikeSettings()

        return view
    }

    companion object {
        /**
         * Stores bike_id under "bike_id" in the arguments, which onCreateView requires to be
         * present.
         */
        @JvmStatic
        fun newInstance(bike_id: Int): MyBikeSettingsFragment {

            val bundle = Bundle()
            bundle.putInt("bike_id", bike_id)
            val fragment = MyBikeSettingsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
