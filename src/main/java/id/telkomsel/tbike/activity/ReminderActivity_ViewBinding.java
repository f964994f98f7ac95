/*
 * Connects ReminderActivity's annotated view fields to the views in its layout and later clears
 * them. The one-argument constructor searches from the activity's window decor view, and the
 * two-argument one looks up each id under the given root. Each lookup must find a view of the
 * expected class or construction fails. unbind nulls the same nine fields and may be called only
 * once.
 */
package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ReminderActivity_ViewBinding implements Unbinder {
  private ReminderActivity target;

  @UiThread
  public ReminderActivity_ViewBinding(ReminderActivity target) {
    // The decor view is used as the root, so the activity's content view must already be set, as
    // ReminderActivity does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReminderActivity_ViewBinding(ReminderActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the given class; the quoted field name
    // appears in that error.
    target.containerMaintenance = Utils.findRequiredViewAsType(source, R.id.container_maintenance, "field 'containerMaintenance'", LinearLayout.class);
    target.containerInstallment = Utils.findRequiredViewAsType(source, R.id.container_installment, "field 'containerInstallment'", LinearLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.nsScroll = Utils.findRequiredViewAsType(source, R.id.nsScroll, "field 'nsScroll'", NestedScrollView.class);
    target.tvMaintenance = Utils.findRequiredViewAsType(source, R.id.tvMaintenance, "field 'tvMaintenance'", TextView.class);
    target.tvInstallment = Utils.findRequiredViewAsType(source, R.id.tvInstallment, "field 'tvInstallment'", TextView.class);
    target.triangleLeft = Utils.findRequiredViewAsType(source, R.id.triangle_left, "field 'triangleLeft'", ImageView.class);
    target.triangleRight = Utils.findRequiredViewAsType(source, R.id.triangle_right, "field 'triangleRight'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReminderActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, since target was cleared by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding as used even if a later step fails.
    this.target = null;

    target.containerMaintenance = null;
    target.containerInstallment = null;
    target.recycler = null;
    target.nsScroll = null;
    target.tvMaintenance = null;
    target.tvInstallment = null;
    target.triangleLeft = null;
    target.triangleRight = null;
    target.toolbar = null;
  }
}
