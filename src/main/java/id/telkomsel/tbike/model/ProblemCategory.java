package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * A problem category from problem_category/list, also nested in Problem under tbProblemCategory.
 */
public class ProblemCategory {
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
