/*
 * Attaches ReminderMaintenanceActivity's fourteen annotated view fields to views in its layout and
 * detaches them again. The one-argument constructor uses the window decor view as the search root;
 * the two-argument one looks up each id under the given root. Every lookup is required, so a
 * missing view or a view of the wrong class stops construction with an exception naming the field.
 * unbind clears the same fields in the same order and refuses to run a second time.
 */
package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ReminderMaintenanceActivity_ViewBinding implements Unbinder {
  private ReminderMaintenanceActivity target;

  @UiThread
  public ReminderMaintenanceActivity_ViewBinding(ReminderMaintenanceActivity target) {
    // Needs the activity's content view already set, since lookups start at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReminderMaintenanceActivity_ViewBinding(ReminderMaintenanceActivity target, View source) {
    this.target = target;

    // The required lookup throws when the id is absent or the class differs; btBook is expected to
    // be a TextView, not a Button.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
    target.tvVehicleName = Utils.findRequiredViewAsType(source, R.id.tvVehicleName, "field 'tvVehicleName'", TextView.class);
    target.tvVehicleBrand = Utils.findRequiredViewAsType(source, R.id.tvVehicleBrand, "field 'tvVehicleBrand'", TextView.class);
    target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.tvVehicleNumber, "field 'tvVehicleNumber'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.btBook = Utils.findRequiredViewAsType(source, R.id.btBook, "field 'btBook'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.containerPromo = Utils.findRequiredViewAsType(source, R.id.container_promo, "field 'containerPromo'", LinearLayout.class);
    target.tvPromoTitle = Utils.findRequiredViewAsType(source, R.id.tvPromoTitle, "field 'tvPromoTitle'", TextView.class);
    target.tvPromoDesc = Utils.findRequiredViewAsType(source, R.id.tvPromoDesc, "field 'tvPromoDesc'", TextView.class);
    target.tvPriceDisc = Utils.findRequiredViewAsType(source, R.id.tvPriceDisc, "field 'tvPriceDisc'", TextView.class);
    target.tvPriceNormal = Utils.findRequiredViewAsType(source, R.id.tvPriceNormal, "field 'tvPriceNormal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReminderMaintenanceActivity target = this.target;
    // Rejects a repeated unbind because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views, so bound fields must not be
    // used after unbind.
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvVehicleName = null;
    target.tvVehicleBrand = null;
    target.tvVehicleNumber = null;
    target.tvDistance = null;
    target.tvDuration = null;
    target.btBook = null;
    target.toolbar = null;
    target.containerPromo = null;
    target.tvPromoTitle = null;
    target.tvPromoDesc = null;
    target.tvPriceDisc = null;
    target.tvPriceNormal = null;
  }
}
