/*
 * Connects a ServiceHistoryAdapter.ViewHolder to the seven text views of one service history row.
 * The constructor finds each view by resource ID and stores it in the matching holder field, and
 * unbind clears all seven fields. The target reference is kept between the calls and set to null
 * on unbind.
 */
package id.telkomsel.tbike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ServiceHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ServiceHistoryAdapter.ViewHolder target;

  @UiThread
  public ServiceHistoryAdapter$ViewHolder_ViewBinding(ServiceHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field if source lacks the ID or the
    // view is not a TextView.
    target.tvBikeName = Utils.findRequiredViewAsType(source, R.id.tvBikeName, "field 'tvBikeName'", TextView.class);
    target.tvBikeAndPlate = Utils.findRequiredViewAsType(source, R.id.tvBikeAndPlate, "field 'tvBikeAndPlate'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvServiceName = Utils.findRequiredViewAsType(source, R.id.tvServiceName, "field 'tvServiceName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvOutletName = Utils.findRequiredViewAsType(source, R.id.tvOutletName, "field 'tvOutletName'", TextView.class);
    target.tvBookStatus = Utils.findRequiredViewAsType(source, R.id.tvBookStatus, "field 'tvBookStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceHistoryAdapter.ViewHolder target = this.target;
    // Reaching here with a null target means unbind already ran, so the repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBikeName = null;
    target.tvBikeAndPlate = null;
    target.tvDate = null;
    target.tvServiceName = null;
    target.tvTime = null;
    target.tvOutletName = null;
    target.tvBookStatus = null;
  }
}
