package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * This class declares no getters or setters, so code outside it can reach these fields only
 * through reflection.
 */
public class WeatherLocation {
    @SerializedName("name")
    private String country;
    @SerializedName("name")
    private double lat;
    @SerializedName("name")
    private Date localTime;
    @SerializedName("name")
    private Date localTimeString;
    @SerializedName("name")
    private double lon;
    @SerializedName("name")
    private String name;
    @SerializedName("name")
    private String region;
    @SerializedName("name")
    private String timezone;

}
