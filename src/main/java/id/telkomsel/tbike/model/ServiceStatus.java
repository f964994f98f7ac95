package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a service booking, nested in ServiceHistory under tbServiceStatus.
 * Only its display name is read.
 */
public class ServiceStatus {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
