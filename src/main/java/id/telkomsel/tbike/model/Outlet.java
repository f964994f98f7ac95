package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * A service outlet from outlet/list. id is a boxed Integer, so compare it with an int (which
 * unboxes it) or with equals.
 */
public class Outlet {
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
