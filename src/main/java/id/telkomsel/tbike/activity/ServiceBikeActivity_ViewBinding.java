/*
 * Binds the views of a ServiceBikeActivity layout into that activity's fields, and clears them
 * again. The one-argument constructor uses the window's decor view as the search root and passes
 * it to the two-argument constructor. That constructor looks up each view by resource id with
 * Utils.findRequiredViewAsType, so an absent id or a view of another type makes construction fail.
 * unbind may run once per binding; it drops the stored activity first and then sets every bound
 * field to null.
 */
package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class ServiceBikeActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. It is set to null by unbind, and that null is how a
   * second unbind is detected.
   */
  private ServiceBikeActivity target;

  @UiThread
  public ServiceBikeActivity_ViewBinding(ServiceBikeActivity target) {
    // The decor view is the root of the whole window, so ids anywhere in the content layout can be
    // found. The layout must already be set on the activity, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceBikeActivity_ViewBinding(ServiceBikeActivity target, View source) {
    this.target = target;

    // The description string in each lookup only goes into the exception message, naming the field
    // whose view is absent or has the wrong type.
    target.containerServiceBook = Utils.findRequiredViewAsType(source, R.id.container_service_book, "field 'containerServiceBook'", LinearLayout.class);
    target.containerServiceHistory = Utils.findRequiredViewAsType(source, R.id.container_service_history, "field 'containerServiceHistory'", LinearLayout.class);
    // The field name and the id differ here: recycler is bound to the view with id lvHistory.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.lvHistory, "field 'recycler'", RecyclerView.class);
    target.tvServiceBooking = Utils.findRequiredViewAsType(source, R.id.tvServiceBooking, "field 'tvServiceBooking'", TextView.class);
    target.tvServiceHistory = Utils.findRequiredViewAsType(source, R.id.tvServiceHistory, "field 'tvServiceHistory'", TextView.class);
    target.etSelectDate = Utils.findRequiredViewAsType(source, R.id.et_select_date, "field 'etSelectDate'", EditText.class);
    target.btnBook = Utils.findRequiredViewAsType(source, R.id.btn_book, "field 'btnBook'", Button.class);
    target.rgHour = Utils.findRequiredViewAsType(source, R.id.rgHour, "field 'rgHour'", RadioGroup.class);
    target.triangleLeft = Utils.findRequiredViewAsType(source, R.id.triangle_left, "field 'triangleLeft'", ImageView.class);
    target.triangleRight = Utils.findRequiredViewAsType(source, R.id.triangle_right, "field 'triangleRight'", ImageView.class);
    target.etStartDate = Utils.findRequiredViewAsType(source, R.id.etStartDate, "field 'etStartDate'", EditText.class);
    target.etEndDate = Utils.findRequiredViewAsType(source, R.id.etEndDate, "field 'etEndDate'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.spinnerOutlet = Utils.findRequiredViewAsType(source, R.id.spinner_outlet, "field 'spinnerOutlet'", Spinner.class);
    target.spinnerSelectBike = Utils.findRequiredViewAsType(source, R.id.spinner_select_bike, "field 'spinnerSelectBike'", Spinner.class);
    // spinnerService is bound to the spinner_service_type id, not to an id matching its own name.
    target.spinnerService = Utils.findRequiredViewAsType(source, R.id.spinner_service_type, "field 'spinnerService'", Spinner.class);
    target.pbOutlet = Utils.findRequiredViewAsType(source, R.id.pbOutlet, "field 'pbOutlet'", ProgressBar.class);
    target.pbMyBike = Utils.findRequiredViewAsType(source, R.id.pbMyBike, "field 'pbMyBike'", ProgressBar.class);
    target.pbServiceHours = Utils.findRequiredViewAsType(source, R.id.pbServiceHours, "field 'pbServiceHours'", ProgressBar.class);
    target.pbServiceType = Utils.findRequiredViewAsType(source, R.id.pbServiceType, "field 'pbServiceType'", ProgressBar.class);
    // The five error fields are bound to ids named after the inputs they sit beside. For example,
    // errorHour uses error_radio_group, and errorDate uses error_spinner_date.
    target.errorOutlet = Utils.findRequiredViewAsType(source, R.id.error_spinner_outlet, "field 'errorOutlet'", TextView.class);
    target.errorBike = Utils.findRequiredViewAsType(source, R.id.error_spinner_bike, "field 'errorBike'", TextView.class);
    target.errorService = Utils.findRequiredViewAsType(source, R.id.error_spinner_service, "field 'errorService'", TextView.class);
    target.errorDate = Utils.findRequiredViewAsType(source, R.id.error_spinner_date, "field 'errorDate'", TextView.class);
    target.errorHour = Utils.findRequiredViewAsType(source, R.id.error_radio_group, "field 'errorHour'", TextView.class);
    target.nsScroll = Utils.findRequiredViewAsType(source, R.id.nsScroll, "field 'nsScroll'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceBikeActivity target = this.target;
    // A second unbind finds target already null and throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is cleared before the fields, so this object no longer holds the
    // activity once unbind returns.
    this.target = null;

    // The views are released from the activity. Any later code in the activity that reads these
    // fields gets null rather than a view.
    target.containerServiceBook = null;
    target.containerServiceHistory = null;
    target.recycler = null;
    target.tvServiceBooking = null;
    target.tvServiceHistory = null;
    target.etSelectDate = null;
    target.btnBook = null;
    target.rgHour = null;
    target.triangleLeft = null;
    target.triangleRight = null;
    target.etStartDate = null;
    target.etEndDate = null;
    target.toolbar = null;
    target.spinnerOutlet = null;
    target.spinnerSelectBike = null;
    target.spinnerService = null;
    target.pbOutlet = null;
    target.pbMyBike = null;
    target.pbServiceHours = null;
    target.pbServiceType = null;
    target.errorOutlet = null;
    target.errorBike = null;
    target.errorService = null;
    target.errorDate = null;
    target.errorHour = null;
    target.nsScroll = null;
  }
}
