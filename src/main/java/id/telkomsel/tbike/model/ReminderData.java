/*
 * Wraps a reminder response. Gson fills list with ReminderMaintenance entries and totalRecords
 * from its own key, so the count is kept as given rather than computed from the list size.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReminderData {
    @SerializedName("list")
    private List<ReminderMaintenance> list;

    @SerializedName("totalRecords")
    private Integer totalRecords;

    public List<ReminderMaintenance> getList() {
        return list;
    }

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setList(List<ReminderMaintenance> list) {
        this.list = list;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }
}
