package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bookable service time slot from service_hour/list, also nested in ServiceHistory under
 * tbServiceHour. The id doubles as the radio button id on the booking form, so it must be
 * positive.
 */
public class ServiceHours {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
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
