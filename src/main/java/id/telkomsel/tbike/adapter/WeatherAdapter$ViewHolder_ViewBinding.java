/*
 * Butter Knife view binding for WeatherAdapter's row holder. The constructor looks up each
 * annotated field's view by id in the row view and casts it to the field's type, failing if a view
 * is missing. unbind() sets those fields back to null and may run only once per binding.
 */
package id.telkomsel.tbike.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import id.telkomsel.tbike.R;

public class WeatherAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherAdapter.ViewHolder target;

  @UiThread
  public WeatherAdapter$ViewHolder_ViewBinding(WeatherAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvCelcius = Utils.findRequiredViewAsType(source, R.id.tv_temp_celcius, "field 'tvCelcius'", TextView.class);
    target.tvFahrenheit = Utils.findRequiredViewAsType(source, R.id.tv_temp_fahrenheit, "field 'tvFahrenheit'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_weather_desc, "field 'tvDesc'", TextView.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day_weather, "field 'tvDay'", TextView.class);
    target.ivWeather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'ivWeather'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCelcius = null;
    target.tvFahrenheit = null;
    target.tvDesc = null;
    target.tvDay = null;
    target.ivWeather = null;
  }
}
