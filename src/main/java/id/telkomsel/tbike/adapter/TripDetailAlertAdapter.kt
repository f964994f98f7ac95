/*
 * Shows the alerts of a trip as rows of the adapter_trip_history_detail_alert layout. Each row
 * shows the alert's time as hour:minute beside its alert type name. onCreateViewHolder inflates
 * the row and ViewHolder looks up its views once. onBindViewHolder reads listAlert by position.
 */
package id.telkomsel.tbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import id.telkomsel.tbike.R
import id.telkomsel.tbike.`object`.TripDetailAlertObject
import java.text.SimpleDateFormat

class TripDetailAlertAdapter (val context: Context, val listAlert: ArrayList<TripDetailAlertObject>) : RecyclerView.Adapter<TripDetailAlertAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
         return listAlert.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The pattern keeps only the hour and minute, so alerts on different days at the same
        // clock time look alike.
        val parseHour = SimpleDateFormat("HH:mm")

        val mData = listAlert[position]

        // SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds, and throws for
        // other types.
        holder.time.text = parseHour.format(mData.alert_date)
        holder.desc.text = mData.alert_type_name

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_trip_history_detail_alert, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView = v.findViewById(R.id.icon)
        val time: TextView = v.findViewById(R.id.time)
        val desc: TextView = v.findViewById(R.id.description)
    }
}
