/*
 * Pairs a forecast date, read from date_epoch, with a nested WeatherDay; Gson binds both through
 * field annotations.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WeatherForecastday {
    @SerializedName("date_epoch")
    private Date date;

    @SerializedName("day")
    private WeatherDay day;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
