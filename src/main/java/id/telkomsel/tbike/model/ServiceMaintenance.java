/*
 * Describes one maintenance service definition as read by Gson, including its outlet and a nested
 * ServiceOffer that stays null when the offer key is absent. Accessors only read and write fields.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class ServiceMaintenance {
    @SerializedName("serviceDefaultDescription")
    private String desc;

    @SerializedName("serviceId")
    private Integer id;

    /**
     * mileage and periodeDays come from parameterMileage and parameterPeriodDays and are stored as
     * sent. No interval or due date is computed here, and both stay null when missing.
     */
    @SerializedName("parameterMileage")
    private Integer mileage;

    @SerializedName("serviceDefaultName")
    private String name;

    @SerializedName("offer")
    private ServiceOffer offer;

    /**
     * These field names are shortened from the companyBranchOutlet keys; the annotation strings,
     * not the names, decide what Gson reads.
     */
    @SerializedName("companyBranchOutletId")
    private Integer outletId;

    @SerializedName("companyBranchOutletName")
    private String outletName;

    @SerializedName("parameterPeriodDays")
    private Integer periodeDays;

    public String getDesc() {
        return desc;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMileage() {
        return mileage;
    }

    public String getName() {
        return name;
    }

    public ServiceOffer getOffer() {
        return offer;
    }

    public Integer getOutletId() {
        return outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public Integer getPeriodeDays() {
        return periodeDays;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffer(ServiceOffer offer) {
        this.offer = offer;
    }

    public void setOutletId(Integer outletId) {
        this.outletId = outletId;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setPeriodeDays(Integer periodeDays) {
        this.periodeDays = periodeDays;
    }
}
