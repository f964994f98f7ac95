/*
 * Holds a bike record read from JSON whose snake_case keys are mapped onto camelCase fields.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class MyBike {

    @SerializedName("bike_brand_name")
    private String brandName;

    @SerializedName("bike_id")
    private Integer id;

    /**
     * The field and its accessors are spelled lisencePlate; the JSON key bike_license_plate is
     * what must match the payload.
     */
    @SerializedName("bike_license_plate")
    private String lisencePlate;

    @SerializedName("bike_name")
    private String name;

    /**
     * onOff and status are primitive ints, so a missing key yields 0, which cannot be told apart
     * from an explicit 0; id, being Integer, stays null instead.
     */
    @SerializedName("bike_on_off")
    private int onOff;

    @SerializedName("bike_status")
    private int status;

    public String getBrandName() {
        return brandName;
    }

    public Integer getId() {
        return id;
    }

    public String getLisencePlate() { return lisencePlate; }

    public String getName() {
        return name;
    }

    public int getOnOff() {
        return onOff;
    }

    public int getStatus() {
        return status;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLisencePlate(String lisencePlate) {
        this.lisencePlate = lisencePlate;
    }

    public void setName(String name) { this.name = name; }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setStatus(int status) { this.status = status; }
}
