/*
 * Connects a ReportProblemListAdapter.ViewHolder to the seven text views of one problem row. The
 * constructor looks up each view by its resource ID and assigns it to the matching holder field,
 * and unbind sets all seven fields to null. The target field holds the holder between these calls
 * and is cleared on unbind.
 */
package id.telkomsel.tbike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ReportProblemListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReportProblemListAdapter.ViewHolder target;

  @UiThread
  public ReportProblemListAdapter$ViewHolder_ViewBinding(ReportProblemListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The IDs here use underscores while the holder fields use camel case. Each lookup throws an
    // IllegalStateException naming the field if the ID is missing from source or the view is not a
    // TextView.
    target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.vehicle_name, "field 'tvVehicleName'", TextView.class);
    target.tvVehicleBrand = Utils.findRequiredViewAsType(source, R.id.vehicle_brand, "field 'tvVehicleBrand'", TextView.class);
    target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.vehicle_number, "field 'tvVehicleNumber'", TextView.class);
    target.tvProblemCategory = Utils.findRequiredViewAsType(source, R.id.problem_category, "field 'tvProblemCategory'", TextView.class);
    target.tvProblemTextTeaser = Utils.findRequiredViewAsType(source, R.id.problem_text_teaser, "field 'tvProblemTextTeaser'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportProblemListAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVehicleName = null;
    target.tvVehicleBrand = null;
    target.tvVehicleNumber = null;
    target.tvProblemCategory = null;
    target.tvProblemTextTeaser = null;
    target.tvTime = null;
    target.tvStatus = null;
  }
}
