/*
 * Problem record read from JSON via Gson keys. It holds user and device ids, bike details, a
 * message, an admin id and name, created, updated and closed timestamps, a closed duration string,
 * and nested ProblemCategory and ProblemStatus objects. ListProblemResponse holds a list of these
 * together with a total count.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class Problem {

    /**
     * The JSON keys tbProblemCategory and tbProblemStatus map onto fields without the tb prefix,
     * problemCategory and problemStatus.
     */
    @SerializedName("tbProblemCategory")
    private ProblemCategory problemCategory;

    /**
     * adminId and bikeId are Integer while id, userId and userDeviceId are Long, so keep these
     * types when copying ids between models.
     */
    @SerializedName("adminId")
    private Integer adminId;

    @SerializedName("adminName")
    private String adminName;

    @SerializedName("bikeBrandName")
    private String bikeBrandName;

    /**
     * bikeId is Integer here, as in PackageBikeStatus, but int in BikeSimple.
     */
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
     * closedDuration is held as a String, and nothing in this class parses it or computes it from
     * dateCreated and dateClosed.
     */
    @SerializedName("closedDuration")
    private String closedDuration;

    /**
     * dateClosed is a boxed Long and stays null when the key is missing.
     */
    @SerializedName("dateClosed")
    private Long dateClosed;

    @SerializedName("dateCreated")
    private Long dateCreated;

    /**
     * Every field is an object type, so each missing key leaves null rather than 0 or false.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("lastUpdated")
    private Long lastUpdated;

    @SerializedName("message")
    private String message;

    /**
     * This is deserialized as a nested ProblemStatus object and is null when absent.
     */
    @SerializedName("tbProblemStatus")
    private ProblemStatus problemStatus;

    @SerializedName("userDeviceId")
    private Long userDeviceId;

    @SerializedName("userFullname")
    private String userFullname;

    @SerializedName("userId")
    private Long userId;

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

    public String getClosedDuration() {
        return closedDuration;
    }

    public Long getDateClosed() {
        return dateClosed;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public Long getId() {
        return id;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Getters appear in alphabetical order, not field order; this one returns the object read from
     * tbProblemCategory.
     */
    public ProblemCategory getProblemCategory() {
        return problemCategory;
    }

    public ProblemStatus getProblemStatus() {
        return problemStatus;
    }

    public Long getUserDeviceId() {
        return userDeviceId;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public Long getUserId() {
        return userId;
    }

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

    public void setClosedDuration(String closedDuration) {
        this.closedDuration = closedDuration;
    }

    public void setDateClosed(Long dateClosed) {
        this.dateClosed = dateClosed;
    }

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the reference directly, so changes to the passed ProblemCategory object show through
     * this Problem.
     */
    public void setProblemCategory(ProblemCategory problemCategory) {
        this.problemCategory = problemCategory;
    }

    public void setProblemStatus(ProblemStatus problemStatus) {
        this.problemStatus = problemStatus;
    }

    public void setUserDeviceId(Long userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    /**
     * userId takes a Long here, as in ProblemDetailChat, while ExploreCategory and POI use
     * Integer.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
