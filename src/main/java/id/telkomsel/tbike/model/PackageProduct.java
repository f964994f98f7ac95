/*
 * Package offer record read from JSON via Gson keys. It holds the id and SKU, two name fields
 * keyed packageNameEN and packageNameID, a description, duration, price and discounted price, a
 * feature list, a type, a purchase flag, and start, end and expiry timestamps. Accessors pass
 * values through unchanged, with no derived fields.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageProduct {

    /**
     * endDate, expireDate and startDate are boxed Longs that stay null when absent, and nothing
     * here relates them to one another.
     */
    @SerializedName("endDate")
    private Long endDate;

    @SerializedName("expireDate")
    private Long expireDate;

    /**
     * features is a list of PackageFeatures and is null when the key is missing.
     */
    @SerializedName("features")
    private List<PackageFeatures> features;

    /**
     * The JSON key packageId maps onto the field id, read through getId and setId; being an int,
     * it defaults to 0.
     */
    @SerializedName("packageId")
    private int id;

    @SerializedName("packageDesc")
    private String packageDesc;

    /**
     * packageDuration is an Integer with no unit stated in this class.
     */
    @SerializedName("packageDuration")
    private Integer packageDuration;

    @SerializedName("packageNameEN")
    private String packageNameEN;

    @SerializedName("packageNameID")
    private String packageNameID;

    /**
     * packagePrice and packagePriceDiscount are separate Integer values, and no method here
     * computes one from the other.
     */
    @SerializedName("packagePrice")
    private Integer packagePrice;

    @SerializedName("packagePriceDiscount")
    private Integer packagePriceDiscount;

    @SerializedName("packageSKU")
    private String packageSKU;

    @SerializedName("packageType")
    private String packageType;

    /**
     * purchase is a primitive boolean, so a missing key reads as false; its getter is isPurchase.
     */
    @SerializedName("purchase")
    private boolean purchase;

    @SerializedName("startDate")
    private Long startDate;

    public Long getEndDate() {
        return endDate;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public List<PackageFeatures> getFeatures() {
        return features;
    }

    public int getId() {
        return id;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public Integer getPackageDuration() {
        return packageDuration;
    }

    public String getPackageNameEN() {
        return packageNameEN;
    }

    public String getPackageNameID() {
        return packageNameID;
    }

    public Integer getPackagePrice() {
        return packagePrice;
    }

    public Integer getPackagePriceDiscount() {
        return packagePriceDiscount;
    }

    public String getPackageSKU() {
        return packageSKU;
    }

    public String getPackageType() {
        return packageType;
    }

    public Long getStartDate() {
        return startDate;
    }

    /**
     * Boolean getter named in is-form, matching the purchase field.
     */
    public boolean isPurchase() {
        return purchase;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    public void setFeatures(List<PackageFeatures> features) {
        this.features = features;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageDuration(Integer packageDuration) {
        this.packageDuration = packageDuration;
    }

    public void setPackageNameEN(String packageNameEN) {
        this.packageNameEN = packageNameEN;
    }

    public void setPackageNameID(String packageNameID) {
        this.packageNameID = packageNameID;
    }

    public void setPackagePrice(Integer packagePrice) {
        this.packagePrice = packagePrice;
    }

    public void setPackagePriceDiscount(Integer packagePriceDiscount) {
        this.packagePriceDiscount = packagePriceDiscount;
    }

    public void setPackageSKU(String packageSKU) {
        this.packageSKU = packageSKU;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setPurchase(boolean purchase) {
        this.purchase = purchase;
    }

    /**
     * Stores the given timestamp with no check against endDate or expireDate.
     */
    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }
}
