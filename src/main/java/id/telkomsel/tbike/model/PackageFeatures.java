package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * One feature of a package (element of PackageProduct.features). The id is what
 * PackageUtil.checkFeature looks for: 1 = engine on/off, 2 = geofence, 4 = speed limit. A missing
 * featureId reads as 0.
 */
public class PackageFeatures {
    @SerializedName("featureId")
    private int id;

    @SerializedName("featureName")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
