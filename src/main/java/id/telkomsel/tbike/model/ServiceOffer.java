/*
 * Holds one offer as nested in ServiceMaintenance: names, description, image, two prices and a
 * status. Each field is bound by @SerializedName to a serviceOffer-prefixed key, except id, which
 * reads offerId.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class ServiceOffer {
    @SerializedName("serviceOfferDefaultDescription")
    private String description;

    @SerializedName("offerId")
    private Integer id;

    @SerializedName("serviceOfferDefaultImage")
    private String image;

    @SerializedName("serviceOfferDefaultName")
    private String name;

    /**
     * normalPrice and offeringPrice are separate Integers stored as sent, and no discount is
     * derived here. A caller computing one, e.g. 100000 minus 75000 giving 25000, must first check
     * both for null.
     */
    @SerializedName("serviceOfferNormalPrice")
    private Integer normalPrice;

    /**
     * offeringDefault and description come from different keys and are never filled from each
     * other.
     */
    @SerializedName("serviceOfferDefaultOffering")
    private String offeringDefault;

    @SerializedName("serviceOfferOfferingPrice")
    private Integer offeringPrice;

    /**
     * Boxed Integer, so a missing status stays null, unlike the primitive status in Promo, which
     * defaults to 0.
     */
    @SerializedName("serviceOfferStatus")
    private Integer status;

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Integer getNormalPrice() {
        return normalPrice;
    }

    public String getOfferingDefault() {
        return offeringDefault;
    }

    public Integer getOfferingPrice() {
        return offeringPrice;
    }

    public Integer getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalPrice(Integer normalPrice) {
        this.normalPrice = normalPrice;
    }

    public void setOfferingDefault(String offeringDefault) {
        this.offeringDefault = offeringDefault;
    }

    public void setOfferingPrice(Integer offeringPrice) {
        this.offeringPrice = offeringPrice;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
