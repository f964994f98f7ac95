/*
 * Lists reported problems in a RecyclerView and hands a tapped problem to the OnItemClickListener
 * given to the constructor. onBindViewHolder delegates to ViewHolder.bind, which fills the row
 * from the Problem and sets a relative time label computed against the now field. now is taken
 * once when the adapter is built, so every row's age is measured from that moment rather than from
 * when the row is drawn.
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
import id.telkomsel.tbike.model.Problem;
import id.telkomsel.tbike.utility.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportProblemListAdapter extends RecyclerView.Adapter<ReportProblemListAdapter.ViewHolder> {

    /**
     * Fixed reference time for the day counts in bind. It is set only in the constructor, so only
     * a new adapter gets a fresh value.
     */
    private Date now;
    private Context context;
    private List<Problem> listProblem;
    private final OnItemClickListener listener;

    public ReportProblemListAdapter(Context context, List<Problem> listProblem, OnItemClickListener listener) {
        this.context = context;
        this.listProblem = listProblem;
        this.listener = listener;

        now = new Date();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_report_problem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(listProblem.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return listProblem.size();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView. A caller must follow with a
     * notify call for the change to show.
     */
    public void setListProblem(List<Problem> listProblem) {
        this.listProblem = listProblem;
    }

    public List<Problem> getListProblem() {
        return listProblem;
    }

    public interface OnItemClickListener {
        void onItemClick(Problem problem);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.vehicle_name)
        TextView tvVehicleName;

        @BindView(R.id.vehicle_brand)
        TextView tvVehicleBrand;

        @BindView(R.id.vehicle_number)
        TextView tvVehicleNumber;

        @BindView(R.id.problem_category)
        TextView tvProblemCategory;

        @BindView(R.id.problem_text_teaser)
        TextView tvProblemTextTeaser;

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_status)
        TextView tvStatus;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

        public void bind(final Problem problem, final OnItemClickListener listener) {
            tvVehicleName.setText(problem.getBikeName());
            tvVehicleBrand.setText(problem.getBikeBrandName());
            tvVehicleNumber.setText(problem.getBikePlateNo());
            tvProblemTextTeaser.setText(problem.getMessage());
            tvProblemCategory.setText(problem.getProblemCategory().getName());

            // The day count from DateUtil.getDayDifferent picks the label. A count of 0 shows the
            // creation time as HH:mm in English, and 1 shows the yesterday string. Above 1, the
            // count fills the days_ago format, so 3 gives that format with 3. Any other count,
            // such as a negative one, shows Error. getDateCreated is passed to Date(long), which
            // reads it as milliseconds since the epoch.
            if (DateUtil.getDayDifferent(now, new Date(problem.getDateCreated())) == 0) {
                tvTime.setText(DateUtil.formatStringDate(new Date(problem.getDateCreated()), "HH:mm", Locale.ENGLISH));
            } else if (DateUtil.getDayDifferent(now, new Date(problem.getDateCreated())) == 1) {
                tvTime.setText(context.getString(R.string.yesterday));
            } else if (DateUtil.getDayDifferent(now, new Date(problem.getDateCreated())) > 1) {
                tvTime.setText(String.format(context.getString(R.string.days_ago), DateUtil.getDayDifferent(now, new Date(problem.getDateCreated()))));
            } else {
                tvTime.setText("Error");
            }

            tvStatus.setText(problem.getProblemStatus().getName());

            // The click listener is replaced on every bind, so it always refers to the problem now
            // shown in this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(problem);
                }
            });
        }
    }
}
