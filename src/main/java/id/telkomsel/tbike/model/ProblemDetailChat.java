/*
 * Mutable holder for a message entry tied to a problem through problemId. It carries the message
 * text, user id and name, bike details and creation time, plus an isBubbleShow flag with a
 * bubbleTitle. No field carries @SerializedName.
 */
package id.telkomsel.tbike.model;

public class ProblemDetailChat {

    /**
     * The boolean field is named isBubbleShow, while its accessors are isBubbleShow() and
     * setBubbleShow(), so any name-based JSON mapping uses the field name isBubbleShow as the key.
     */
    private  boolean isBubbleShow;
    private  String bubbleTitle;
    private  String message;
    /**
     * id is Integer but problemId and userId are Long, so the entry id and the problem id are not
     * the same type.
     */
    private  Integer id;
    private  String userFullname;
    private  Long userId;
    private  String bikeBrandName;
    private  String bikeModelName;
    /**
     * bikeYearl is a String, and its getter and setter keep that exact spelling.
     */
    private  String bikeYearl;
    private  String bikeName;
    private  Long dateCreated;
    private  Long problemId;

    public String getBikeBrandName() {
        return bikeBrandName;
    }

    public String getBikeModelName() {
        return bikeModelName;
    }

    public String getBikeName() {
        return bikeName;
    }

    public String getBikeYearl() {
        return bikeYearl;
    }

    public String getBubbleTitle() {
        return bubbleTitle;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Long getProblemId() {
        return problemId;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isBubbleShow() {
        return isBubbleShow;
    }

    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    public void setBikeModelName(String bikeModelName) {
        this.bikeModelName = bikeModelName;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public void setBikeYearl(String bikeYearl) {
        this.bikeYearl = bikeYearl;
    }

    /**
     * This takes bubbleShow but writes the isBubbleShow field; if it is never called, the flag
     * stays false.
     */
    public void setBubbleShow(boolean bubbleShow) {
        this.isBubbleShow = bubbleShow;
    }

    public void setBubbleTitle(String bubbleTitle) {
        this.bubbleTitle = bubbleTitle;
    }

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProblemId(Long problemId) {
        this.problemId = problemId;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
