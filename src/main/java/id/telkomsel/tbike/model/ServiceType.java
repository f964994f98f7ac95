package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of service booked, nested in ServiceHistory under tbServiceType.
 * Only its display name is read.
 */
public class ServiceType {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
