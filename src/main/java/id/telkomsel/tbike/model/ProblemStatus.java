package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a problem report, nested in Problem under tbProblemStatus.
 * Only its display name is read.
 */
public class ProblemStatus {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
