/*
 * Shows notification records as cards in a RecyclerView, choosing one of four card layouts from
 * each record's alert type. getItemViewType turns alert_type_id into a code, onCreateViewHolder
 * inflates the layout for that code, and onBindViewHolder fills the card from the record's own
 * fields or from its JSON `object`, then sets the buttons to open other screens. ViewHolder looks
 * up the same set of view ids in every layout, so a view that a layout does not contain stays
 * null. Dates and durations are formatted with the locale stored in SessionHandler.
 */
package id.telkomsel.tbike.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import id.telkomsel.tbike.R
import id.telkomsel.tbike.activity.GeoAlertDetailActivity
import id.telkomsel.tbike.activity.GeoAlertListActivity
import id.telkomsel.tbike.activity.ReminderActivity
import id.telkomsel.tbike.activity.ReminderMaintenanceActivity
import id.telkomsel.tbike.activity.ReportProblemChatActivity
import id.telkomsel.tbike.activity.ServiceBikeActivity
import id.telkomsel.tbike.app.SessionHandler
import id.telkomsel.tbike.custom.CircleImageView
import id.telkomsel.tbike.`object`.NotificationObject
import id.telkomsel.tbike.utility.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The same context inflates the card layouts and starts the activities that the card buttons open.
 */
class NotificationAdapter(private val context : Context, private val notifList : List<NotificationObject>) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>(){

    /**
     * Created once per adapter; onBindViewHolder reads its locale each time a card is bound.
     */
    private val session : SessionHandler = SessionHandler(context)

    override fun getItemCount(): Int {
        return notifList.size
    }

    /**
     * Turns alert_type_id into a layout code. Ids 7 and 8 both give 78, the booking card. Ids
     * below 3 give 1, and ids 3 and 6 and any id above 10 give 0. Codes 0, 1, 4 and 5 all get the
     * default trip-alert layout and the final else branch of onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = notifList[position]
        when {
            item.alert_type_id < 3 -> return 1
            item.alert_type_id == 4 -> return 4
            item.alert_type_id == 5 -> return 5
            item.alert_type_id == 7 || item.alert_type_id == 8 -> return 78
            item.alert_type_id == 9 -> return 9
            item.alert_type_id == 10 -> return 10
            else -> return 0
        }
    }

    @SuppressLint("SetTextI18n","DefaultLocale")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = notifList[position]
        val cal = Calendar.getInstance()
        // Each branch here has to match the layout onCreateViewHolder inflated for the same code,
        // because the !! accesses assume the views of that layout were found.
        if (getItemViewType(position) == 78){
            val detail = item.`object`
            // An empty detail object empties the booking fields, but the bike fields below are
            // still filled.
            if (detail.length() > 0){
                // Both values are epoch milliseconds, so diff is the estimated service duration in
                // milliseconds. Without a selected date there is no duration to show.
                val diff = if (detail.has("selectedDate")) detail.getLong("estimation") - detail.getLong("selectedDate") else 0L

                // When a key is missing, the field is set to an empty string so a recycled holder
                // does not keep the previous card's text.
                holder.serviceName!!.text = if (detail.has("serviceTypeName")) detail.getString("serviceTypeName") else ""
                holder.outletName!!.text = if (detail.has("branchOutletName")) detail.getString("branchOutletName") else ""
                holder.notifDate!!.text = if (detail.has("selectedDate"))DateUtil.formatStringDate(Date(detail.getLong("selectedDate")), "dd-MM-yyyy",
                        Locale(session.locale)) else ""
                // For example, an estimation 3,600,000 ms after selectedDate gives a diff of
                // 3,600,000, which DateUtil formats as a duration in the session locale.
                holder.notifTime!!.text = if (detail.has("selectedDate")) DateUtil.getDiffDurationTime(diff, session.locale) else ""
            } else {
                holder.serviceName!!.text = ""
                holder.outletName!!.text = ""
                holder.notifDate!!.text = ""
                holder.notifTime!!.text = ""
            }
            holder.title!!.text = item.alert_type_name
            holder.bikeName!!.text = item.bike_name
            holder.bikeBrand!!.text = item.bike_brand_name
            holder.bikeNumber!!.text = item.bike_license_plate

            // Listeners are set again on every bind because a recycled holder still carries the
            // listener from its last item.
            holder.positivieButton!!.setOnClickListener {
                val intent = Intent(context, ServiceBikeActivity::class.java)
                context.startActivity(intent)
            }
        } else if (getItemViewType(position) == 9){
            // Unlike the booking branch, these keys are read with no has checks, so a
            // report-problem detail object has to contain every key used below.
            val detail = item.`object`
            holder.title!!.text = detail.getString("adminName")
            holder.notifDate!!.text = DateUtil.formatStringDate(Date(detail.getLong("updatedDate")), "dd-MM-yyyy",
                    Locale(session.locale))
            holder.notifTime!!.text = DateUtil.formatStringDate(Date(detail.getLong("updatedDate")), "HH:mm",
                    Locale(session.locale))

            // Loads the admin avatar URL into the round image view, shows icon_user if the load
            // fails, and caches on disk.
            Glide.with(context).load(detail.getString("adminAvatar")).crossFade()
                    .error(R.drawable.icon_user)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.adminPhoto)

            // The lambda captures detail, so the ids and names are read from the JSON when the
            // button is clicked, not when the card is bound.
            holder.positivieButton!!.setOnClickListener {
                val intent = Intent(context,ReportProblemChatActivity::class.java)
                intent.putExtra("userId",detail.getLong("userId"))
                intent.putExtra("problemId",detail.getLong("id"))
                intent.putExtra("userFullName",detail.getString("userFullname"))
                intent.putExtra("bikeName",detail.getString("bikeName"))
                context.startActivity(intent)
            }
        }
        else  if (getItemViewType(position) == 10){
            val parameter = item.`object`
            if (parameter.length() > 0) {
                var intParam: Int
                holder.subtitle!!.setText(parameter.getString("serviceName"))

                // intParam is reused for both numeric fields. For example, 5000 becomes "5000 Km"
                // and 90 becomes "90 days".
                intParam = parameter.getInt("parameterMileage")
                holder.distance!!.text = "$intParam Km"

                intParam = parameter.getInt("parameterPeriodeDays")
                holder.duration!!.text = "$intParam days"

                // org.json returns a JSON null as the text "null" from getString, which is why the
                // check compares strings.
                if (parameter.getString("offerName")!="null") {
                    holder.textOffer!!.setText(parameter.getString("offerName"))
                    // Visibility is set back to VISIBLE because a recycled holder may have been
                    // hidden by an earlier card that had no offer.
                    holder.textOffer!!.visibility = View.VISIBLE
                } else {
                    holder.textOffer!!.visibility = View.GONE
                }
            } else {
                // An empty parameter object shows none of the reminder a recycled holder had.
                holder.subtitle!!.text = ""
                holder.distance!!.text = ""
                holder.duration!!.text = ""
                holder.textOffer!!.visibility = View.GONE
            }
            holder.bikeName!!.text = item.bike_name
            holder.bikeBrand!!.text = item.bike_brand_name
            holder.bikeNumber!!.setText(item.bike_license_plate)
            holder.negativeButton!!.setOnClickListener {
                val intent = Intent(context, ReminderActivity::class.java)
                context.startActivity(intent)
            }
            holder.positivieButton!!.setOnClickListener {
                val intent = Intent(context, ReminderMaintenanceActivity::class.java)
                context.startActivity(intent)
            }
        }else {
            // This branch handles codes 0, 1, 4 and 5, the trip-alert cards, and reads only the
            // record's own fields, not its JSON object.
            cal.timeInMillis = item.alert_date
            val startTripDate = Calendar.getInstance()
            startTripDate.timeInMillis = item.trip_start_date
            val endTripDate = Calendar.getInstance()
            endTripDate.timeInMillis = item.trip_stop_date
            // The trip duration in milliseconds, which DateUtil formats further down.
            val diff = item.trip_stop_date - item.trip_start_date
            // Multiplies by the miles-to-kilometres factor. For example, 10 gives 16.0934, shown
            // as "16.09 Km".
            val distanceKm : Double = item.total_mileage * 1.60934

            // The day and the full month name in the session locale, for example "05 March" when
            // the locale is English.
            val format = SimpleDateFormat("dd MMMM", Locale(session.locale))

            holder.bikeNumber!!.text = item.bike_license_plate
            holder.bikeName!!.text = item.bike_name
            holder.bikeBrand!!.text = item.bike_brand_name + " " + item.bike_model_name
            holder.latestDate!!.text = format.format(cal.time)

            holder.positivieButton!!.setOnClickListener {
                // The list screen gets the alert type, and the detail screen gets this alert's id.
                context.startActivity(Intent(context, GeoAlertListActivity::class.java)
                        .putExtra("alert_type", item.alert_type_id))
            }
            holder.negativeButton!!.setOnClickListener {
                context.startActivity(Intent(context, GeoAlertDetailActivity::class.java)
                        .putExtra("alert_id", item.alert_id))
            }
            // Start and end times use the device locale, not the session locale. Hours are 24-hour
            // and zero-padded, so 9:05 shows as "09:05".
            val locale = Locale.getDefault()
            holder.startTime!!.text = String.format(locale, "%02d:%02d", startTripDate[Calendar.HOUR_OF_DAY], startTripDate[Calendar.MINUTE])
            holder.endTime!!.text = String.format(locale, "%02d:%02d", endTripDate[Calendar.HOUR_OF_DAY], endTripDate[Calendar.MINUTE])
            holder.duration!!.text = DateUtil.getDiffDurationTime(diff, session.locale)

            // No locale is passed, so the decimal separator follows the device default.
            holder.distance!!.text = String.format("%.2f Km", distanceKm)
            // The title adds a fixed English suffix to the alert type name, while alertType shows
            // the name alone.
            holder.title!!.text = item.alert_type_name + " Violation alert"
            holder.alertType!!.text = item.alert_type_name
        }
    }

    /**
     * Inflates without attaching to parent; the RecyclerView attaches the view itself. The codes
     * here must match those from getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view : View
        if (viewType == 78){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_notification_booking, parent, false)
        } else if (viewType == 9){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_notification_report_problem, parent, false)
        }else if(viewType==10){
            view = LayoutInflater.from(context).inflate(R.layout.adapter_notification_maintenance_reminder, parent, false)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_notification, parent, false)
        }
        return ViewHolder(view)
    }

    /**
     * Holds a slot for every view used by any of the four layouts. Each branch of onBindViewHolder
     * uses only the slots that its own layout fills.
     */
    inner class ViewHolder(view : View) : RecyclerView.ViewHolder(view){
        var alertType : TextView? = null
        var title : TextView? = null
        var subtitle: TextView? = null
        var positivieButton : Button? = null
        var negativeButton : Button? = null
        var bikeName : TextView? = null
        var bikeBrand : TextView? = null
        var bikeNumber : TextView? = null
        var latestDate : TextView? = null
        var duration : TextView? = null
        var distance : TextView? = null
        var startTime : TextView? = null
        var endTime : TextView? = null
        var serviceName : TextView? = null
        var outletName : TextView? = null
        var notifDate : TextView? = null
        var notifTime : TextView? = null
        var textOffer : TextView?= null
        var adminPhoto : CircleImageView? = null

        /**
         * Every id is looked up whatever the layout, so the ids a layout lacks leave their fields
         * null.
         */
        init {
            alertType = view.findViewById(R.id.alert_type)
            title = view.findViewById(R.id.notif_title)
            subtitle = view.findViewById(R.id.notif_subtitle)
            positivieButton = view.findViewById(R.id.positive_button)
            negativeButton = view.findViewById(R.id.negative_button)
            bikeName = view.findViewById(R.id.vehicle_name)
            bikeBrand = view.findViewById(R.id.vehicle_brand)
            bikeNumber = view.findViewById(R.id.vehicle_number)
            latestDate = view.findViewById(R.id.latest_date)
            duration = view.findViewById(R.id.duration)
            distance = view.findViewById(R.id.distance)
            startTime = view.findViewById(R.id.start_time)
            endTime = view.findViewById(R.id.end_time)
            serviceName = view.findViewById(R.id.service_name)
            outletName = view.findViewById(R.id.outlet_name)
            notifDate = view.findViewById(R.id.notif_date)
            notifTime = view.findViewById(R.id.notif_time)
            textOffer = view.findViewById(R.id.text_offer)
            adminPhoto = view.findViewById(R.id.admin_photo)
        }
    }
}
