/*
 * Page of PackageProduct entries from JSON, with a total record count.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageData {

    @SerializedName("list")
    private List<PackageProduct> list;

    /**
     * totalRecords is Integer here but Long in ListProblemResponse, and both stay null when the
     * key is missing.
     */
    @SerializedName("totalRecords")
    private Integer totalRecords;

    public List<PackageProduct> getList() {
        return list;
    }

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setList(List<PackageProduct> list) {
        this.list = list;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }
}
