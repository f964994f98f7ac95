/*
 * Holds one promotion as read from JSON with Gson, each field bound to a server key through
 * @SerializedName, and offers plain getters and setters with no checks or derived values. Several
 * fields have shorter names than their keys (desc, id, img, title). Renaming a Java field
 * therefore leaves the JSON mapping intact, while editing an annotation string changes which key
 * is read.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class Promo {
    @SerializedName("createdDate")
    private Long createdDate;

    @SerializedName("promoDefaultDesc")
    private String desc;

    @SerializedName("promoId")
    private Integer id;

    @SerializedName("promoDefaultImg")
    private String img;

    /**
     * Primitive int, so a missing promoStatus key leaves 0 rather than null; the same holds for
     * status below.
     */
    @SerializedName("promoStatus")
    private int promoStatus;

    /**
     * publishEnd and publishStart are stored as sent; nothing here compares them with each other
     * or with the current time.
     */
    @SerializedName("publishEnd")
    private Long publishEnd;

    @SerializedName("publishStart")
    private Long publishStart;

    @SerializedName("status")
    private int status;

    @SerializedName("promoDefaultTitle")
    private String title;

    @SerializedName("url")
    private String url;

    public Long getCreatedDate() {
        return createdDate;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getPromoStatus() {
        return promoStatus;
    }

    public Long getPublishEnd() {
        return publishEnd;
    }

    public Long getPublishStart() {
        return publishStart;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setPromoStatus(int promoStatus) {
        this.promoStatus = promoStatus;
    }

    public void setPublishEnd(Long publishEnd) {
        this.publishEnd = publishEnd;
    }

    public void setPublishStart(Long publishStart) {
        this.publishStart = publishStart;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
