/*
 * Pairs a bike's id, IMEI, plate and name with the PackageProduct held under currrentPackage, read
 * from JSON via Gson keys.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class PackageBikeStatus {

    /**
     * bikeId is Integer here, unlike the int in BikeSimple, so it stays null when the key is
     * missing.
     */
    @SerializedName("bikeId")
    private Integer bikeId;

    @SerializedName("bikeImei")
    private String bikeImei;

    @SerializedName("bikeLicensePlate")
    private String bikeLicensePlate;

    @SerializedName("bikeName")
    private String bikeName;

    /**
     * Key, field and accessors are all spelled currrentPackage with three r's, and the JSON key
     * must match that spelling exactly or the field stays null.
     */
    @SerializedName("currrentPackage")
    private PackageProduct currrentPackage;

    public Integer getBikeId() {
        return bikeId;
    }

    public String getBikeImei() {
        return bikeImei;
    }

    public String getBikeLicensePlate() {
        return bikeLicensePlate;
    }

    public String getBikeName() {
        return bikeName;
    }

    public PackageProduct getCurrrentPackage() {
        return currrentPackage;
    }

    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeImei(String bikeImei) {
        this.bikeImei = bikeImei;
    }

    public void setBikeLicensePlate(String bikeLicensePlate) {
        this.bikeLicensePlate = bikeLicensePlate;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public void setCurrrentPackage(PackageProduct currrentPackage) {
        this.currrentPackage = currrentPackage;
    }
}
