package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class PackageStatusActivity_ViewBinding implements Unbinder {
  private PackageStatusActivity target;

  @UiThread
  public PackageStatusActivity_ViewBinding(PackageStatusActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PackageStatusActivity_ViewBinding(PackageStatusActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not a TextView.
    target.tvPackageTitle = Utils.findRequiredViewAsType(source, R.id.current_package_title, "field 'tvPackageTitle'", TextView.class);
    target.tvPackagePrice = Utils.findRequiredViewAsType(source, R.id.current_package_price, "field 'tvPackagePrice'", TextView.class);
    target.tvPackageDesc = Utils.findRequiredViewAsType(source, R.id.current_package_desc, "field 'tvPackageDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PackageStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPackageTitle = null;
    target.tvPackagePrice = null;
    target.tvPackageDesc = null;
  }
}
