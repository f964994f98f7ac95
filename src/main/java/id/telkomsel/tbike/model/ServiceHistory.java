/*
 * Holds one service record as Gson reads it: flat admin, bike, outlet and user details plus nested
 * objects for hour, status and type. Accessors only read or write fields, so no value is checked,
 * derived or kept in step with another. Every scalar is boxed, so a key missing from the JSON
 * leaves its field null. Callers must guard before unboxing; for example, comparing a null Integer
 * bikeId with == to an int throws NullPointerException.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class ServiceHistory {
    @SerializedName("adminId")
    private Integer adminId;

    @SerializedName("adminName")
    private String adminName;

    /**
     * Bike brand, model, name, phone and plate are copied into this record as strings rather than
     * held in a nested bike object, so they reflect only what came with this record, not a lookup
     * by bikeId.
     */
    @SerializedName("bikeBrandName")
    private String bikeBrandName;

    @SerializedName("bikeId")
    private Integer bikeId;

    @SerializedName("bikeModelName")
    private String bikeModelName;

    @SerializedName("bikeName")
    private String bikeName;

    @SerializedName("bikePhone")
    private String bikePhone;

    @SerializedName("bikePlateNo")
    private String bikePlateNo;

    /**
     * dateCreated and dateCreatedStr arrive as two separate keys. Setting one never updates the
     * other, so code that edits the timestamp must set both to keep them consistent.
     */
    @SerializedName("dateCreated")
    private Long dateCreated;

    @SerializedName("dateCreatedStr")
    private String dateCreatedStr;

    /**
     * Stored as sent; nothing here relates estimation to selectedDate or dateCreated.
     */
    @SerializedName("estimation")
    private Long estimation;

    @SerializedName("id")
    private Integer id;

    /**
     * Outlet address, id and name are likewise flat fields rather than an outlet object.
     */
    @SerializedName("outletAddress")
    private String outletAddress;

    @SerializedName("outletId")
    private Integer outletId;

    @SerializedName("outletName")
    private String outletName;

    /**
     * Free text kept as sent; null when the key is absent.
     */
    @SerializedName("reason")
    private String reason;

    @SerializedName("selectedDate")
    private Long selectedDate;

    /**
     * The key has a tb prefix that the field name drops. Gson builds a ServiceHours from the
     * nested JSON object here, and likewise ServiceStatus and ServiceType below; each is left null
     * if its key is missing.
     */
    @SerializedName("tbServiceHour")
    private ServiceHours serviceHours;

    @SerializedName("tbServiceStatus")
    private ServiceStatus serviceStatus;

    @SerializedName("tbServiceType")
    private ServiceType serviceType;

    /**
     * userDeviceId, userFullname and userId sit alongside adminId and adminName, so one record
     * names both the user and the admin directly.
     */
    @SerializedName("userDeviceId")
    private Integer userDeviceId;

    @SerializedName("userFullname")
    private String userFullname;

    @SerializedName("userId")
    private Integer userId;

    /**
     * Getters hand back the stored references without copying, so changes made to a returned
     * nested object show up in this record.
     */
    public Integer getAdminId() {
        return adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getBikeBrandName() {
        return bikeBrandName;
    }

    public Integer getBikeId() {
        return bikeId;
    }

    public String getBikeModelName() {
        return bikeModelName;
    }

    public String getBikeName() {
        return bikeName;
    }

    public String getBikePhone() {
        return bikePhone;
    }

    public String getBikePlateNo() {
        return bikePlateNo;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public String getDateCreatedStr() {
        return dateCreatedStr;
    }

    public Long getEstimation() {
        return estimation;
    }

    public Integer getId() {
        return id;
    }

    public String getOutletAddress() {
        return outletAddress;
    }

    public Integer getOutletId() {
        return outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getReason() {
        return reason;
    }

    public Long getSelectedDate() {
        return selectedDate;
    }

    public ServiceHours getServiceHours() {
        return serviceHours;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Integer getUserDeviceId() {
        return userDeviceId;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters accept null or any value without checks.
     */
    public void setAdminId(Integer adminId) {
        this.adminId = adminId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeModelName(String bikeModelName) {
        this.bikeModelName = bikeModelName;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public void setBikePhone(String bikePhone) {
        this.bikePhone = bikePhone;
    }

    public void setBikePlateNo(String bikePlateNo) {
        this.bikePlateNo = bikePlateNo;
    }

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateCreatedStr(String dateCreatedStr) {
        this.dateCreatedStr = dateCreatedStr;
    }

    public void setEstimation(Long estimation) {
        this.estimation = estimation;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOutletAddress(String outletAddress) {
        this.outletAddress = outletAddress;
    }

    public void setOutletId(Integer outletId) {
        this.outletId = outletId;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSelectedDate(Long selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setServiceHours(ServiceHours serviceHours) {
        this.serviceHours = serviceHours;
    }

    public void setServiceStatus(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setUserDeviceId(Integer userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
