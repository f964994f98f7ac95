/*
 * Page of Problem records from JSON: the list plus a total record count.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListProblemResponse {

    @SerializedName("list")
    private List<Problem> list;

    /**
     * Both fields are object types and stay null when their key is missing from the payload.
     */
    @SerializedName("totalRecords")
    private Long totalRecords;

    public List<Problem> getList() {
        return list;
    }

    public Long getTotalRecords() {
        return totalRecords;
    }

    public void setList(List<Problem> list) {
        this.list = list;
    }

    public void setTotalRecords(Long totalRecords) {
        this.totalRecords = totalRecords;
    }
}
