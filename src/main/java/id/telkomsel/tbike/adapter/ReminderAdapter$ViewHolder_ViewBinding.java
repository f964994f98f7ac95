/*
 * Connects a ReminderAdapter.ViewHolder to the views of one inflated row. The constructor looks up
 * each of nine views by resource ID and stores it in the matching holder field, and unbind later
 * sets every one of those fields back to null. The binding keeps the holder in target between the
 * two calls, and that reference also records whether unbind has already run.
 */
package id.telkomsel.tbike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ReminderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReminderAdapter.ViewHolder target;

  @UiThread
  public ReminderAdapter$ViewHolder_ViewBinding(ReminderAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field when the ID is absent from
    // source or the view is not a TextView, so a layout missing any of these IDs fails at bind
    // time rather than later.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
    target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.tvVehicleName, "field 'tvVehicleName'", TextView.class);
    target.tvVehicleBrand = Utils.findRequiredViewAsType(source, R.id.tvVehicleBrand, "field 'tvVehicleBrand'", TextView.class);
    target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.tvVehicleNumber, "field 'tvVehicleNumber'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvPromo = Utils.findRequiredViewAsType(source, R.id.tvPromo, "field 'tvPromo'", TextView.class);
    target.btBook = Utils.findRequiredViewAsType(source, R.id.btBook, "field 'btBook'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReminderAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any second unbind call stops at the null check above
    // and throws, instead of repeating the work.
    this.target = null;

    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvVehicleName = null;
    target.tvVehicleBrand = null;
    target.tvVehicleNumber = null;
    target.tvDistance = null;
    target.tvDuration = null;
    target.tvPromo = null;
    target.btBook = null;
  }
}
