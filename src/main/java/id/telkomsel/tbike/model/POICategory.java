/*
 * Category record nested inside a POI, read from JSON with Gson keys for id, name, icon, enable
 * flag, creator and two timestamps.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class POICategory {
    /**
     * dateCreated and lastUpdated are primitive long, so a missing key leaves 0, whereas id is a
     * boxed Long and stays null.
     */
    @SerializedName("dateCreated")
    private long dateCreated;

    /**
     * enable is a primitive int and reads as 0 when absent.
     */
    @SerializedName("enable")
    private int enable;

    @SerializedName("icon")
    private String icon;

    /**
     * id is Long here while the matching id in ExploreCategory is Integer, so values do not pass
     * between them without conversion.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("lastUpdated")
    private long lastUpdated;

    @SerializedName("name")
    private String name;

    @SerializedName("userFullname")
    private String userFullname;

    /**
     * userId is Integer and may be null.
     */
    @SerializedName("userId")
    private Integer userId;

    public long getDateCreated() {
        return dateCreated;
    }

    public int getEnable() {
        return enable;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getName() {
        return name;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
