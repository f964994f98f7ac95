/*
 * Shows maintenance reminders in a RecyclerView, one row per ReminderMaintenance, and opens
 * ReminderMaintenanceActivity with the reminder's details when a row's book button is tapped.
 * onCreateViewHolder inflates the row layout, and ViewHolder binds its views through ButterKnife.
 * onBindViewHolder then fills those views from the reminder's service and bike. Rows are read from
 * listReminder by position on each bind and count, so that list is the only source of rows.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.activity.ReminderMaintenanceActivity;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.model.ReminderMaintenance;

import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ViewHolder> {

    private Context context;

    private SessionHandler session;

    private List<ReminderMaintenance> listReminder;

    public ReminderAdapter(Context context, List<ReminderMaintenance> listReminder) {
        this.context = context;
        this.listReminder = listReminder;

        session = new SessionHandler(context);
    }

    @Override
    public ReminderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_notification_maintenance_reminder_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReminderAdapter.ViewHolder holder, int position) {
        // position comes from the RecyclerView and lies within 0 to getItemCount()-1, so this get
        // stays in range as long as listReminder is not changed without a matching notify call.
        final ReminderMaintenance reminder = listReminder.get(position);

        holder.tvSubtitle.setText(reminder.getService().getName());
        holder.tvVehicleName.setText(reminder.getBike().getBikeName());
        holder.tvVehicleBrand.setText(reminder.getBike().getBikeName());
        holder.tvVehicleNumber.setText(reminder.getBike().getBikeLicensePlate());
        // Mileage and period are joined with a unit, so a mileage of 5000 shows as "5000 Km" and a
        // period of 30 shows as "30" followed by the localized days string.
        holder.tvDistance.setText(reminder.getService().getMileage() + " Km");
        holder.tvDuration.setText(reminder.getService().getPeriodeDays() + " " + context.getString(R.string.days));

        // The promo label is shown only when the service has an offer. The GONE branch is required
        // because a recycled holder may still show the promo from an earlier row.
        if (reminder.getService().getOffer() != null) {
            holder.tvPromo.setVisibility(View.VISIBLE);
            holder.tvPromo.setText(reminder.getService().getOffer().getName());
        } else {
            holder.tvPromo.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind and captures this row's reminder, replacing any
        // listener left by the holder's previous row.
        holder.btBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReminderMaintenanceActivity.class);
                intent.putExtra("activity", true);
                intent.putExtra("title", reminder.getService().getName());
                intent.putExtra("subtitle", reminder.getService().getDesc());
                intent.putExtra("vehicleName", reminder.getBike().getBikeName());
                intent.putExtra("vehicleBrand", reminder.getBike().getBikeName());
                intent.putExtra("vehicleNumber", reminder.getBike().getBikeLicensePlate());
                intent.putExtra("distance", reminder.getService().getMileage());
                intent.putExtra("duration", reminder.getService().getPeriodeDays());
                intent.putExtra("bikeId", reminder.getBike().getBikeId());
                intent.putExtra("serviceId", reminder.getService().getId());
                intent.putExtra("outletId", reminder.getService().getOutletId());

                // isPromo is always put, true or false, and the four promo extras are added only
                // in the true case, so the receiving screen can check isPromo before reading them.
                if (reminder.getService().getOffer() != null) {
                    intent.putExtra("isPromo", true);
                    intent.putExtra("promoTitle", reminder.getService().getOffer().getName());
                    intent.putExtra("promoDesc", reminder.getService().getOffer().getDescription());
                    intent.putExtra("priceDisc", reminder.getService().getOffer().getOfferingPrice());
                    intent.putExtra("priceNormal", reminder.getService().getOffer().getNormalPrice());
                } else {
                    intent.putExtra("isPromo", false);
                }

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listReminder.size();
    }

    /**
     * Swaps the list reference only. Nothing here tells the RecyclerView, so a caller needs to
     * call one of the adapter's notify methods for the new rows to appear.
     */
    public void setListReminder(List<ReminderMaintenance> listReminder) {
        this.listReminder = listReminder;
    }

    /**
     * Holds the nine views of one row. The ButterKnife.bind call in the constructor fills each
     * field from the view ID in its annotation, and onBindViewHolder reuses these fields on every
     * rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;

        @BindView(R.id.tvSubtitle)
        TextView tvSubtitle;

        @BindView(R.id.tvVehicleName)
        TextView tvVehicleName;

        @BindView(R.id.tvVehicleBrand)
        TextView tvVehicleBrand;

        @BindView(R.id.tvVehicleNumber)
        TextView tvVehicleNumber;

        @BindView(R.id.tvDistance)
        TextView tvDistance;

        @BindView(R.id.tvDuration)
        TextView tvDuration;

        @BindView(R.id.tvPromo)
        TextView tvPromo;

        @BindView(R.id.btBook)
        TextView btBook;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
