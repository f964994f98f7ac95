/*
 * Summarizes bike subscriptions from a JSON object with snake_case keys, which @SerializedName
 * maps onto camelCase fields.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionSummary {
    /**
     * Entries are plain strings, not bike objects.
     */
    @SerializedName("inactive_bikes")
    private List<String> inactiveBikes;

    /**
     * The three totals are stored as sent. Nothing checks that totalActive plus totalInactive
     * equals totalBike (such as 3 plus 2 against 5), or that totalInactive matches the size of
     * inactiveBikes.
     */
    @SerializedName("total_active")
    private Integer totalActive;

    @SerializedName("total_bike")
    private Integer totalBike;

    @SerializedName("total_inactive")
    private Integer totalInactive;

    public List<String> getInactiveBikes() {
        return inactiveBikes;
    }

    public Integer getTotalActive() {
        return totalActive;
    }

    public Integer getTotalBike() {
        return totalBike;
    }

    public Integer getTotalInactive() {
        return totalInactive;
    }

    public void setInactiveBikes(List<String> inactiveBikes) {
        this.inactiveBikes = inactiveBikes;
    }

    public void setTotalActive(Integer totalActive) {
        this.totalActive = totalActive;
    }

    public void setTotalBike(Integer totalBike) {
        this.totalBike = totalBike;
    }

    public void setTotalInactive(Integer totalInactive) {
        this.totalInactive = totalInactive;
    }
}
