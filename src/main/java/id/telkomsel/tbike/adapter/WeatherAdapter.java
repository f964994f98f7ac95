/*
 * A RecyclerView adapter that shows a list of weather entries. Each row is inflated from
 * adapter_weather_list, and its views are bound into ViewHolder fields by Butter Knife.
 * onBindViewHolder writes the Celsius and Fahrenheit values with their degree signs, the
 * description and the day, and loads the icon image with Glide. setListWeather swaps in a new
 * list, but the rows on screen change only once the RecyclerView is told the data changed.
 */
package id.telkomsel.tbike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.model.WeatherUI;

import java.util.List;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {
    Context context;
    List<WeatherUI> weatherList;

    public WeatherAdapter(Context context, List<WeatherUI> weatherUIList) {
        this.context = context;
        this.weatherList = weatherUIList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_weather_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WeatherUI obj = weatherList.get(position);
        holder.tvCelcius.setText(obj.getCelcius() + "\u2103");
        holder.tvFahrenheit.setText(obj.getFahrenheit() + "\u2109");
        holder.tvDesc.setText(obj.getTextDescription());
        holder.tvDay.setText(obj.getDay());
        // Prepending only "http:" works when getIcon returns a scheme-relative address that begins
        // with "//".
        String iconUrl = "http:" + obj.getIcon();
        Glide.with(context).load(iconUrl).into(holder.ivWeather);
    }

    @Override
    public int getItemCount() {
        return weatherList.size();
    }

    public void setListWeather(List<WeatherUI> weatherUIList) {
        // Replaces the reference without calling any notify method.
        weatherList = weatherUIList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_temp_celcius)
        TextView tvCelcius;
        @BindView(R.id.tv_temp_fahrenheit)
        TextView tvFahrenheit;
        @BindView(R.id.tv_weather_desc)
        TextView tvDesc;
        @BindView(R.id.tv_day_weather)
        TextView tvDay;
        @BindView(R.id.iv_weather)
        ImageView ivWeather;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated
            // WeatherAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
