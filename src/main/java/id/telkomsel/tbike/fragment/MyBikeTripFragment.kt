/*
 * Shows the trip history of one bike over a date range the user picks. onCreateView reads bike_id
 * from the arguments and sets the default range to yesterday through today. It then binds the
 * RecyclerView to an adapter built over tripList and loads the first result. Tapping either date
 * field opens a picker bounded to the last three months. A valid pick stores the yyyy-MM-dd string
 * and reloads with both dates. getTripHistory posts the bike id, range and fixed paging, then
 * clears and refills tripList and notifies the adapter.
 */
package id.telkomsel.tbike.fragment

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.maps.model.LatLng

import id.telkomsel.tbike.R
import id.telkomsel.tbike.adapter.TripHistoryAdapter
import id.telkomsel.tbike.extended.StringRequestAsJson
import id.telkomsel.tbike.`object`.TripObject
import id.telkomsel.tbike.service.TbikeRequestQueue
import id.telkomsel.tbike.toolbox.DialogBuilder

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class MyBikeTripFragment : Fragment() {

    /**
     * Stays 0 unless the arguments bundle carries "bike_id", and is sent unchanged in every
     * request.
     */
    private var bike_id: Int = 0
    /**
     * Handed to the adapter in onCreateView; each successful response clears and refills it, then
     * notifyDataSetChanged refreshes the rows.
     */
    private var tripList = arrayListOf<TripObject>()
    private var inputStart: EditText? = null
    private var inputEnd: EditText? = null

    /**
     * Both listeners send the current pair, so picking one date reloads with the other date left
     * as it was.
     */
    private var selectedStartDate = ""
    private var selectedEndDate = ""

    @SuppressLint("SimpleDateFormat")
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Captured when the fragment is constructed, not when its view is created; its date becomes
     * the default end date.
     */
    private var cal = Calendar.getInstance()

    private var progressbar: ProgressBar? = null;


    private var recyclerTrip: RecyclerView? = null
    private var tripHistoryAdapter: TripHistoryAdapter? = null

    companion object {

        /**
         * Stores bike_id under "bike_id", the same key readBundle reads back.
         */
        @JvmStatic
        fun newInstance(bike_id: Int) = MyBikeTripFragment().apply {
            arguments = Bundle().apply {
                putInt("bike_id", bike_id)
            }
        }
    }

    /**
     * The picker's month is zero-based, so month 0 and day 5 become "01" and "05" in the
     * yyyy-MM-dd string.
     */
    private val startDateListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
        val m = String.format("%02d", month + 1)
        val d = String.format("%02d", dayOfMonth)

        val minC = Calendar.getInstance()
        minC.add(Calendar.MONTH, -3)
        val strDate = year.toString() + "-" + m + "-" + d

        val selC = Calendar.getInstance()
        selC.set(Calendar.YEAR, year)
        selC.set(Calendar.MONTH, month)
        selC.set(Calendar.DATE, dayOfMonth)
        // The chosen day is set to 23:59 while minC keeps the current time of day. A pick of the
        // very day three months back therefore still passes the check, unless the current time is
        // already past 23:59.
        selC.set(Calendar.HOUR_OF_DAY, 23)
        selC.set(Calendar.MINUTE, 59)
        val selTime = selC.timeInMillis
        val minTime = minC.timeInMillis

        if (selTime > minTime) {
            selectedStartDate = strDate
            inputStart!!.setText(selectedStartDate)
            getTripHistory(selectedStartDate, selectedEndDate)
        } else {
            Toast.makeText(context, "Maksimal 3 bulan sebelumnya", Toast.LENGTH_SHORT).show()
        }

    }
    /**
     * Same formatting and three-month floor as startDateListener, but it writes the end field and
     * selectedEndDate.
     */
    private val endDateListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
        val m = String.format("%02d", month + 1)
        val d = String.format("%02d", dayOfMonth)

        val minC = Calendar.getInstance()
        minC.add(Calendar.MONTH, -3)

        val strDate = year.toString() + "-" + m + "-" + d

        val selC = Calendar.getInstance()
        selC.set(Calendar.YEAR, year)
        selC.set(Calendar.MONTH, month)
        selC.set(Calendar.DATE, dayOfMonth)
        selC.set(Calendar.HOUR_OF_DAY, 23)
        selC.set(Calendar.MINUTE, 59)
        val selTime = selC.timeInMillis
        val minTime = minC.timeInMillis

        if (selTime > minTime) {
            selectedEndDate = strDate
            inputEnd!!.setText(selectedEndDate)
            getTripHistory(selectedStartDate, selectedEndDate)
        } else {
            Toast.makeText(context, "Maksimal 3 bulan sebelumnya", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the spinner, then queues a POST; the spinner is hidden again in every callback path.
     */
    private fun getTripHistory(start_date: String, end_date: String) {

        progressbar!!.visibility = View.VISIBLE

        val params = JSONObject()
        try {
            params.put("bike_id", bike_id)
            params.put("start_date", start_date)
            params.put("end_date", end_date)
            // Page 0 with count 10 is always sent, so only the first ten trips the server returns
            // are requested.
            params.put("page", 0)
            params.put("count", 10)
        } catch (ex: JSONException) {
            Log.d("p-getTripHistory", ex.message, ex)
        }

        val request = StringRequestAsJson(context, params, Request.Method.POST,
                "https://bikes.example:443/tbike/mobile_mytbike/trip_list",
                Response.Listener{
                    Log.d("getTripHistory", it)
                    progressbar!!.visibility = View.GONE

                    try {
                        // The response arrives as a raw string and is parsed here; any missing key
                        // or wrong type jumps to the JSONException handler.
                        val res = JSONObject(it)
                        val status = res.getBoolean("status")

                        if (status) {
                            // The list is cleared before parsing, so a parse failure leaves only
                            // the trips read before the faulty entry.
                            tripList.clear()
                            val data = res.getJSONObject("data")
                            val listTrip = data.getJSONArray("listTrip")
                            for (i in 0 until listTrip.length()) {
                                val tripObj = listTrip.getJSONObject(i)
                                val path = arrayListOf<LatLng>()

                                val trip_id = tripObj.getInt("trip_id")
                                val start_latitude = tripObj.getDouble("start_latitude")
                                val start_longitude = tripObj.getDouble("start_longitude")
                                val end_latitude = tripObj.getDouble("end_latitude")
                                val end_longitude = tripObj.getDouble("end_longitude")
                                val trip_mileage = tripObj.getDouble("trip_mileage")
                                val trip_date = tripObj.getLong("trip_date")
                                val start_trip_date = tripObj.getLong("start_trip_date")
                                val end_trip_date = tripObj.getLong("end_trip_date")

                                // Each trip's trip_details points become its path in the order
                                // received. A missing key throws JSONException and ends parsing;
                                // the trips before it are still shown.
                                val tripDetails = tripObj.getJSONArray("trip_details")
                                for (j in 0 until tripDetails.length()) {
                                    val locObj = tripDetails.getJSONObject(j)
                                    val lat = locObj.getDouble("latitude")
                                    val lng = locObj.getDouble("longitude")

                                    val loc = LatLng(lat, lng)
                                    path.add(loc)
                                }

                                /** Set data */
                                val trip = TripObject(trip_id, start_latitude, start_longitude,
                                        end_latitude, end_longitude, trip_mileage, trip_date, start_trip_date, end_trip_date,
                                        path)
                                tripList.add(trip)
                            }

                            // Notified once, after the whole list has been rebuilt.
                            tripHistoryAdapter!!.notifyDataSetChanged()
                        } else {
                            // When status is false, the server's message is shown in a dialog and
                            // the previous rows stay as they were.
                            val msg = res.getString("message")
                            val dialog = DialogBuilder(context, msg)
                            dialog.show_and_dismiss()
                        }
                    } catch (ex: JSONException) {
                        progressbar!!.visibility = View.GONE
                        // The rows show what was parsed before the faulty entry.
                        tripHistoryAdapter!!.notifyDataSetChanged()
                        Log.d("getTripHistory", ex.message, ex)
                    }
                }, Response.ErrorListener {
            // A network or HTTP error only hides the spinner and logs; tripList and the rows keep
            // the previous results.
            progressbar!!.visibility = View.GONE
            Log.d("err-getTripHistory", it.message, it)
        })

        // The listeners above run when the queued request completes.
        TbikeRequestQueue.getInstance(context).addToRequestQueue(request)

    }

    /**
     * A null bundle leaves bike_id at 0, although onCreateView passes arguments!!, which throws
     * first if arguments are missing.
     */
    private fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            this.bike_id = bundle.getInt("bike_id")
        }
    }

    /**
     * An id of 999 selects the start listener and any other id selects the end listener. Both
     * pickers open on today, with minDate three months back and maxDate now. The listeners repeat
     * the lower-bound check themselves.
     */
    private fun showDatePicker(pickerId: Int): DatePickerDialog {
        val c = Calendar.getInstance()
        val minCal = Calendar.getInstance()

        // Assigned in both branches, so it is always initialised before it is returned.
        lateinit var picker: DatePickerDialog
        if (pickerId == 999) {
            minCal.add(Calendar.MONTH, -3)
            picker = DatePickerDialog(context, startDateListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DATE))
            picker.datePicker.minDate = minCal.timeInMillis
            picker.datePicker.maxDate = c.timeInMillis
        } else {
            minCal.add(Calendar.MONTH, -3)
            picker = DatePickerDialog(context, endDateListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DATE))
            picker.datePicker.minDate = minCal.timeInMillis
            picker.datePicker.maxDate = c.timeInMillis
        }

        return picker
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mybike_trip_history, container, false)

        // Throws if the fragment was created without arguments, for example not through
        // newInstance.
        this.readBundle(arguments!!)

        val mLayoutManager = LinearLayoutManager(context)

        tripHistoryAdapter = TripHistoryAdapter(context, tripList)

        inputStart = view.findViewById(R.id.input_start_date)
        inputEnd = view.findViewById(R.id.input_end_date)
        recyclerTrip = view.findViewById(R.id.recycler_trip_history)
        progressbar = view.findViewById(R.id.progress_bar)
        // Hidden until getTripHistory makes it visible.
        progressbar!!.visibility = View.GONE

        recyclerTrip!!.layoutManager = mLayoutManager
        recyclerTrip!!.isNestedScrollingEnabled = false
        recyclerTrip!!.adapter = tripHistoryAdapter

        inputStart!!.setOnClickListener {
            val picker = showDatePicker(999)
            picker.show()
        }
        inputEnd!!.setOnClickListener {
            val picker = showDatePicker(9999)
            picker.show()
        }

        // The default range runs from yesterday to cal's date; opening on the 10th of a month
        // gives the 9th through the 10th.
        val cPrev = Calendar.getInstance()
        cPrev.add(Calendar.DATE, -1)
        inputStart!!.setText(dateFormat.format(cPrev.time))
        inputEnd!!.setText(dateFormat.format(cal.time))

        selectedStartDate = dateFormat.format(cPrev.time)
        selectedEndDate = dateFormat.format(cal.time)

        // Runs each time the view is created, so returning to the fragment reloads the default
        // range.
        getTripHistory(selectedStartDate, selectedEndDate)

        return view
    }

}
