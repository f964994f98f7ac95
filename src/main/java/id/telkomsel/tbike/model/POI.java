/*
 * Point-of-interest record read from JSON via Gson keys, covering identity, contact details,
 * location, opening schedule, photo, and nested POICategory and Promo objects. Opening and closing
 * times are split into separate hour and minute ints. Each weekday has its own int, and the allDay
 * and is24Hour flags sit alongside them. Every value passes through plain getters and setters with
 * no validation or derived logic, so any interpretation of the schedule happens in the callers.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class POI {

    @SerializedName("about")
    private String about;

    /**
     * active and the other int flags default to 0 when their key is absent, so a missing flag
     * reads the same as 0.
     */
    @SerializedName("active")
    private int active;

    @SerializedName("address")
    private String address;

    @SerializedName("allDay")
    private int allDay;

    /**
     * The closing time is split into closedHour and closedMinute, and nothing here checks their
     * ranges, so callers that combine them must do so themselves.
     */
    @SerializedName("closedHour")
    private int closedHour;

    @SerializedName("closedMinute")
    private int closedMinute;

    /**
     * dateCreated is a boxed Long and stays null if the key is missing.
     */
    @SerializedName("dateCreated")
    private Long dateCreated;

    /**
     * There is one int per weekday, spread through the field list in alphabetical key order rather
     * than calendar order: friday, monday, saturday, sunday, thursday, tuesday, wednesday.
     */
    @SerializedName("friday")
    private int friday;

    @SerializedName("id")
    private int id;

    /**
     * latitude and longitude are primitive doubles, so a POI without coordinates reads as 0.0, 0.0
     * rather than null.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("monday")
    private int monday;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key is24Hour differs from the field name open24, so getOpen24 and setOpen24 carry
     * that value.
     */
    @SerializedName("is24Hour")
    private int open24;

    /**
     * Opening time is held as separate ints, paired with closedHour and closedMinute.
     */
    @SerializedName("openHour")
    private int openHour;

    @SerializedName("openMinute")
    private int openMinute;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("photo")
    private String photo;

    /**
     * Nested objects are deserialized into POICategory and Promo, and either is null when its key
     * is missing.
     */
    @SerializedName("poiCategory")
    private POICategory poiCategory;

    @SerializedName("promo")
    private Promo promo;

    @SerializedName("saturday")
    private int saturday;

    @SerializedName("sunday")
    private int sunday;

    @SerializedName("thursday")
    private int thursday;

    @SerializedName("tuesday")
    private int tuesday;

    @SerializedName("userFullname")
    private String userFullname;

    /**
     * userId is Integer while id is int, so only userId can be null.
     */
    @SerializedName("userId")
    private Integer userId;

    @SerializedName("website")
    private String website;

    @SerializedName("wednesday")
    private int wednesday;

    public String getAbout() {
        return about;
    }

    public int getActive() {
        return active;
    }

    public String getAddress() {
        return address;
    }

    public int getAllDay() {
        return allDay;
    }

    public int getClosedHour() {
        return closedHour;
    }

    public int getClosedMinute() {
        return closedMinute;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public int getFriday() {
        return friday;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMonday() {
        return monday;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the value read from the is24Hour key.
     */
    public int getOpen24() {
        return open24;
    }

    public int getOpenHour() {
        return openHour;
    }

    public int getOpenMinute() {
        return openMinute;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoto() {
        return photo;
    }

    public POICategory getPoiCategory() {
        return poiCategory;
    }

    public Promo getPromo() {
        return promo;
    }

    public int getSaturday() {
        return saturday;
    }

    public int getSunday() {
        return sunday;
    }

    public int getThursday() {
        return thursday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getWebsite() {
        return website;
    }

    public int getWednesday() {
        return wednesday;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setClosedHour(int closedHour) {
        this.closedHour = closedHour;
    }

    public void setClosedMinute(int closedMinute) {
        this.closedMinute = closedMinute;
    }

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen24(int open24) {
        this.open24 = open24;
    }

    public void setOpenHour(int openHour) {
        this.openHour = openHour;
    }

    public void setOpenMinute(int openMinute) {
        this.openMinute = openMinute;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Stores the reference as given, so later changes to that POICategory object show through this
     * POI.
     */
    public void setPoiCategory(POICategory poiCategory) {
        this.poiCategory = poiCategory;
    }

    /**
     * As with setPoiCategory, the Promo reference is kept, not copied.
     */
    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Like every setter here, this assigns without range checks.
     */
    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }
}
