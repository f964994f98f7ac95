/*
 * Mutable holder for an explore category: ids, icon, name, creator name and two Long timestamps,
 * exposed through plain getters and setters.
 */
package id.telkomsel.tbike.model;

public class ExploreCategory {


    /**
     * All fields are boxed types, so each one stays null until set, rather than falling back to 0.
     */
    private Long dateCreated;
    private Integer enable;
    private String icon;
    private Integer id;
    private Long lastUpdated;
    private String name;
    private String userFullname;
    private Integer userId;

    public Long getDateCreated() {
        return dateCreated;
    }

    public Integer getEnable() {
        return enable;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    public Long getLastUpdated() {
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

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastUpdated(Long lastUpdated) {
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
