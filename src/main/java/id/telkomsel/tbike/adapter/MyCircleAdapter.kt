/*
 * Fills RecyclerView rows with circle members, each showing their name, username, bike, engine
 * status and avatar, the street address of their trip's end point, and a map that cannot be
 * touched. onCreateViewHolder builds a MyCircleMapAdapter row view and calls its mapViewOnCreate
 * before wrapping it in a ViewHolder. onBindViewHolder then fills the text, requests the map
 * asynchronously and resumes the map view. Drawing on the map is handed to CurrentLocation only
 * once fine location permission is granted. The fields mMap, myCircleMapAdapter and viewHolder are
 * shared across rows, so each holds only the latest map, created row view or bound holder.
 */
package id.telkomsel.tbike.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import id.telkomsel.tbike.R
import id.telkomsel.tbike.custom.CircleImageView
import id.telkomsel.tbike.`object`.CurrentObject
import id.telkomsel.tbike.`object`.MyCircleObject
import id.telkomsel.tbike.service.CurrentLocation
import java.io.IOException

class MyCircleAdapter(private val context: Context, private val myCircleList: List<MyCircleObject>) : RecyclerView.Adapter<MyCircleAdapter.ViewHolder>() {

    private var mMap: GoogleMap? = null
    private var myCircleMapAdapter: MyCircleMapAdapter? = null
    private var viewHolder: ViewHolder? = null
    /**
     * Returns true only when ACCESS_FINE_LOCATION is already granted. Otherwise it starts a
     * permission request and returns false, so the current bind draws nothing on the map.
     */
    private fun checkPermissions(): Boolean {
        var permissionState: Boolean = false
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionState = true
        } else {
            requestPermissions()
        }

        return permissionState

    }

    private fun requestPermissions() {
        // Uses request code 0. The cast throws ClassCastException when the adapter was built with
        // a context that is not an Activity.
        ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
    }
    override fun getItemCount(): Int {
        return myCircleList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myCircle = myCircleList[position]
        // Overwritten on every bind, so it refers only to the holder bound most recently.
        this.viewHolder = holder
        holder.fullname.text = myCircle.full_name
        holder.username.text = myCircle.username

        // The callback runs later but captures this bind's myCircle and holder. CurrentLocation
        // gets the trip's start and end coordinates and both distance TextViews, with the mode
        // "TripHistory".
        holder.map.getMapAsync(object : OnMapReadyCallback{
            override fun onMapReady(map: GoogleMap?) {
                mMap = map
                if (checkPermissions()) {
                    var curObj = CurrentObject()
                    curObj.map = mMap
                    CurrentLocation(context, curObj, "TripHistory", myCircle.start_latitude, myCircle.start_longitude, myCircle.end_latitude, myCircle.end_longitude, holder.distanceOnMap, holder.distance, 0.0).getLastLocation()


                }
                mMap!!.getUiSettings().setAllGesturesEnabled(false)
            }

        })
        holder.map.isClickable = false
        holder.mapViewListItemViewOnResume()
        val geocoder = Geocoder(context)
        try {
            // Asks for at most one address for the trip's end point. A result with address line
            // "A" and locality "B" shows "A, B"; an empty list shows the unknown-location string.
            val addresses:List<Address> = geocoder.getFromLocation(myCircle.end_latitude, myCircle.end_longitude, 1)
            if (addresses.size > 0) {
                val locLineOne = addresses.get(0).getAddressLine(0)
                val locLineTwo = addresses.get(0).locality
                holder.location.text = ("$locLineOne, $locLineTwo")

            } else {
                holder.location.text = (context.getString(R.string.unknown_location))
            }
        } catch (e: IOException) {
            // On IOException the location is unknown, not the recycled row's previous one.
            holder.location.text = (context.getString(R.string.unknown_location))
            e.printStackTrace()
        }

        // An engine_status of 0 reads "Deactive"; any other value reads "active".
        val engineStat = if (myCircle.engine_status == 0) "Deactive" else "active"

        holder.engineStatus.text = "Bike Status $engineStat"
        holder.bike.text = "${myCircle.bike_brand} ${myCircle.bike_model}"
        holder.plate.text = myCircle.bike_plate
        // An empty avatar URL falls back to the bundled user icon. thumbnail(0.5f) shows a
        // half-size preview first.
        if (myCircle.user_avatar.isEmpty())
            Glide.with(context).load(R.drawable.icon_user).crossFade().thumbnail(0.5f).into(holder.icon)
        else
            Glide.with(context).load(myCircle.user_avatar).crossFade().thumbnail(0.5f).into(holder.icon)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        myCircleMapAdapter = MyCircleMapAdapter(context)
        // Runs with no saved state, before the map is resumed during binding.
        myCircleMapAdapter!!.mapViewOnCreate(null)
        return ViewHolder(myCircleMapAdapter!!)
    }

    /**
     * Declared inner so it can reach the adapter's myCircleMapAdapter field. Each child view is
     * looked up by id once, when the holder is built.
     */
    inner class ViewHolder (v: MyCircleMapAdapter) : RecyclerView.ViewHolder(v) {
        var fullname: TextView
        var username: TextView
        var map: MapView
        var icon: CircleImageView
        var bike: TextView
        var plate: TextView
        var distance: TextView
        var location: TextView
        var distanceOnMap: TextView
        var engineStatus: TextView
        init {
            fullname = v.findViewById(R.id.fullname)
            username = v.findViewById(R.id.username)
            map = v.findViewById(R.id.map)
            icon = v.findViewById(R.id.icon)
            bike = v.findViewById(R.id.bike_brand)
            plate = v.findViewById(R.id.bike_number)
            distance = v.findViewById(R.id.distance)
            location = v.findViewById(R.id.location)
            distanceOnMap = v.findViewById(R.id.distance_map)
            engineStatus = v.findViewById(R.id.bike_status)
        }
        fun mapViewListItemViewOnResume() {
            // Resumes the row view held in the shared field, which is the one most recently built
            // in onCreateViewHolder.
            if (myCircleMapAdapter != null)
                myCircleMapAdapter!!.mapViewOnResume()
        }

    }
}
