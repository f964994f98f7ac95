/*
 * Shows service history entries in a RecyclerView, one row per ServiceHistory, with no click
 * handling. onBindViewHolder copies the bike name, plate, service type, hours, outlet and status
 * into the row. It also formats the selected date using the locale stored in the SessionHandler
 * passed to the constructor.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.model.ServiceHistory;
import id.telkomsel.tbike.utility.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServiceHistoryAdapter extends RecyclerView.Adapter<ServiceHistoryAdapter.ViewHolder> {

    private Context context;
    /**
     * Read only for the locale used in date formatting. The caller supplies it rather than the
     * adapter creating one.
     */
    private SessionHandler session;

    private List<ServiceHistory> listHistory;

    public ServiceHistoryAdapter(Context context, List<ServiceHistory> listHistory, SessionHandler session) {
        this.context = context;
        this.listHistory = listHistory;
        this.session = session;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_service_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServiceHistory history = listHistory.get(position);

        holder.tvBikeName.setText(history.getBikeName());
        holder.tvBikeAndPlate.setText(history.getBikePlateNo());
        // getSelectedDate is read by Date(long) as milliseconds since the epoch. The result is
        // printed as a two-digit day, a two-digit month and a four-digit year separated by dashes.
        holder.tvDate.setText(DateUtil.formatStringDate(new Date(history.getSelectedDate()), "dd-MM-yyyy", new Locale(session.getLocale())));
        holder.tvServiceName.setText(history.getServiceType().getName());
        holder.tvTime.setText(history.getServiceHours().getName());
        holder.tvOutletName.setText(history.getOutletName());
        holder.tvBookStatus.setText(history.getServiceStatus().getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView does not call onBindViewHolder and
        // the list is never dereferenced in that case.
        return listHistory != null ? listHistory.size() : 0;
    }

    /**
     * Changes the reference only, so a notify call is needed afterward for the rows to update.
     * Passing null is handled because getItemCount treats it as empty.
     */
    public void setListHistory(List<ServiceHistory> listHistory) {
        this.listHistory = listHistory;
    }

    public List<ServiceHistory> getListHistory() {
        return listHistory;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvBikeName)
        TextView tvBikeName;

        @BindView(R.id.tvBikeAndPlate)
        TextView tvBikeAndPlate;

        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.tvServiceName)
        TextView tvServiceName;

        @BindView(R.id.tvTime)
        TextView tvTime;

        @BindView(R.id.tvOutletName)
        TextView tvOutletName;

        @BindView(R.id.tvBookStatus)
        TextView tvBookStatus;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
