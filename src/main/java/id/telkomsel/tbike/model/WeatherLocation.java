/*
 * Holds a weather location's name, region, country, coordinates, time zone and local time, the
 * last both as a long epoch and as a string.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class WeatherLocation {
    @SerializedName("country")
    private String country;
    @SerializedName("lat")
    private double lat;
    @SerializedName("localtime_epoch")
    private long localTime;
    @SerializedName("localtime")
    private String localTimeString;
    @SerializedName("lon")
    private double lon;
    @SerializedName("name")
    private String name;
    @SerializedName("region")
    private String region;
    @SerializedName("tz_id")
    private String timezone;

}
