/*
 * Carries ServiceHistory entries and a record count, filled by Gson from the list and totalRecords
 * keys.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseServiceHistory {
    @SerializedName("list")
    List<ServiceHistory> list;

    /**
     * Primitive int, so a missing count reads as 0, unlike ReminderData where it stays null.
     */
    @SerializedName("totalRecords")
    int totalRecords;

    public List<ServiceHistory> getList() {
        return list;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setList(List<ServiceHistory> list) {
        this.list = list;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}
