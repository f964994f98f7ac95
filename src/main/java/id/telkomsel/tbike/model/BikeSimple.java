/*
 * Plain data holder for a bike's id, IMEI, plate, machine number and name, filled from JSON
 * through Gson's @SerializedName keys.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class BikeSimple {

    /**
     * Each key here equals its field name, and the annotation keeps the JSON key fixed if a field
     * is renamed.
     */
    @SerializedName("bikeId")
    private int bikeId;

    @SerializedName("bikeImei")
    private String bikeImei;

    @SerializedName("bikeLicensePlate")
    private String bikeLicensePlate;

    @SerializedName("bikeMachineNumber")
    private String bikeMachineNumber;

    @SerializedName("bikeName")
    private String bikeName;

    /**
     * bikeId is a primitive int, so a payload without that key leaves 0 rather than null.
     */
    public int getBikeId() {
        return bikeId;
    }

    public String getBikeImei() {
        return bikeImei;
    }

    public String getBikeLicensePlate() {
        return bikeLicensePlate;
    }

    public String getBikeMachineNumber() {
        return bikeMachineNumber;
    }

    public String getBikeName() {
        return bikeName;
    }

    public void setBikeId(int bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeImei(String bikeImei) {
        this.bikeImei = bikeImei;
    }

    public void setBikeLicensePlate(String bikeLicensePlate) {
        this.bikeLicensePlate = bikeLicensePlate;
    }

    public void setBikeMachineNumber(String bikeMachineNumber) {
        this.bikeMachineNumber = bikeMachineNumber;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }
}
