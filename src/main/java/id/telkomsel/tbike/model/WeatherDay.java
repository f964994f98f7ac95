/*
 * Holds one day's average temperature in two scales plus a nested WeatherCondition, read by Gson
 * from avgtemp_c, avgtemp_f and condition.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class WeatherDay {
    /**
     * Both temperatures are read independently with no conversion, so nothing ties 20.0 Celsius
     * here to 68.0 Fahrenheit in the next field; absent keys leave 0.0.
     */
    @SerializedName("avgtemp_c")
    private double avgTempCelcius;
    @SerializedName("avgtemp_f")
    private double avgTempFahrenheit;
    @SerializedName("condition")
    private WeatherCondition condition;

    public double getAvgTempCelcius() {
        return avgTempCelcius;
    }

    public double getAvgTempFahrenheit() {
        return avgTempFahrenheit;
    }

    public WeatherCondition getCondition() {
        return condition;
    }

    public void setAvgTempCelcius(double avgTempCelcius) {
        this.avgTempCelcius = avgTempCelcius;
    }

    public void setAvgTempFahrenheit(double avgTempFahrenheit) {
        this.avgTempFahrenheit = avgTempFahrenheit;
    }

    public void setCondition(WeatherCondition condition) {
        this.condition = condition;
    }
}
