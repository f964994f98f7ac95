/*
 * Shows a list of reports as rows of the adapter_report_list layout. onCreateViewHolder inflates a
 * row and ViewHolder looks up its views once. onBindViewHolder then reads listReport by position
 * and fills the bike, category, description and status texts. It shows the report date as
 * hour:minute when the report falls within today and as day-month otherwise. Tapping a row opens
 * ReportChatActivity. The adapter reads the list it was given directly, so the item count and the
 * bound data both follow that same list.
 */
package id.telkomsel.tbike.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import id.telkomsel.tbike.R
import id.telkomsel.tbike.activity.ReportChatActivity
import id.telkomsel.tbike.`object`.ReportListObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ReportListAdapter(val context: Context, val listReport : ArrayList<ReportListObject>) : RecyclerView.Adapter<ReportListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return listReport.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mData : ReportListObject = listReport[position]

        // Both formatters are built again on every bind and use the device's default locale, so
        // month names follow the locale.
        val parse = SimpleDateFormat("d MMM")
        val parseHour = SimpleDateFormat("HH:mm")
        var date : Date

        var reportTime = Calendar.getInstance()
        // mData.date is read as epoch milliseconds, and the same value feeds Date() below.
        reportTime.timeInMillis = mData.date

        // today_start is the current date at 00:00:00. Milliseconds are not reset and keep the
        // current clock's value.
        var today_start = Calendar.getInstance()
        today_start.time = Date()
        today_start.set(Calendar.HOUR_OF_DAY, 0)
        today_start.set(Calendar.MINUTE, 0)
        today_start.set(Calendar.SECOND, 0)

        // today_end is the current date at 23:59:59, which closes the window that decides the date
        // format.
        var today_end = Calendar.getInstance()
        today_end.time = Date()
        today_end.set(Calendar.HOUR_OF_DAY, 23)
        today_end.set(Calendar.MINUTE, 59)
        today_end.set(Calendar.SECOND, 59)

        holder.bikeName.text = mData.bikeName
        holder.bikeBrand.text = mData.bikeBrand
        holder.bikeNumber.text = mData.bikeNumber
        holder.category.text = mData.category
        holder.desc.text = mData.description
        holder.status.text = mData.status
        // Comparisons are strict. A report at 14:05 today shows "14:05", one from yesterday shows
        // "3 Mar", and a time exactly on either bound takes the day-month branch.
        if(reportTime.timeInMillis > today_start.timeInMillis && reportTime.timeInMillis < today_end.timeInMillis ) {
            date = Date(mData.date)
            holder.date.text = parseHour.format(date)
        } else {
            date = Date(mData.date)
            holder.date.text = parse.format(date)
        }

        // The intent carries no extras, so no report data is passed to ReportChatActivity.
        holder.parent.setOnClickListener{
            val intent = Intent(context, ReportChatActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_report_list, parent, false)
        return ViewHolder(v)
    }

    /**
     * Each field must match an id in adapter_report_list. These are non-null Kotlin properties, so
     * a missing view throws when the holder is created.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val parent: LinearLayout = v.findViewById(R.id.parent)
        val bikeName: TextView = v.findViewById(R.id.vehicle_name)
        val bikeBrand: TextView = v.findViewById(R.id.vehicle_brand)
        val bikeNumber: TextView = v.findViewById(R.id.vehicle_number)
        val category: TextView = v.findViewById(R.id.category)
        val desc: TextView = v.findViewById(R.id.description)
        val date: TextView = v.findViewById(R.id.date)
        val status: TextView = v.findViewById(R.id.status)
    }
}
