/*
 * Binds WeatherActivity's annotated view fields by looking up each id in a source view and casting
 * it to the field's type, throwing if a view is missing or of another type. The one-argument
 * constructor uses the activity window's decor view as the source, and unbind sets every bound
 * field back to null.
 */
package id.telkomsel.tbike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class WeatherActivity_ViewBinding implements Unbinder {
  private WeatherActivity target;

  @UiThread
  public WeatherActivity_ViewBinding(WeatherActivity target) {
    // Binding against the decor view covers the whole layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherActivity_ViewBinding(WeatherActivity target, View source) {
    this.target = target;

    target.ivWeather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'ivWeather'", ImageView.class);
    target.rvWeather = Utils.findRequiredViewAsType(source, R.id.rv_weather, "field 'rvWeather'", RecyclerView.class);
    target.tvStreet = Utils.findRequiredViewAsType(source, R.id.tv_weather_street, "field 'tvStreet'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_weather_desc, "field 'tvDesc'", TextView.class);
    target.tvTemper = Utils.findRequiredViewAsType(source, R.id.tv_weather_temp, "field 'tvTemper'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.containerWeather = Utils.findRequiredViewAsType(source, R.id.container_weather, "field 'containerWeather'", RelativeLayout.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherActivity target = this.target;
    // target is cleared first, so a second unbind call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWeather = null;
    target.rvWeather = null;
    target.tvStreet = null;
    target.tvDesc = null;
    target.tvTemper = null;
    target.toolbar = null;
    target.containerWeather = null;
    target.pbLoading = null;
  }
}
