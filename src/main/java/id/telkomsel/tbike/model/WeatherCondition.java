package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * The forecast's condition object: a description, an icon URL without its scheme (such as
 * "//cdn.example/64x64/day/113.png") and a numeric condition code.
 */
public class WeatherCondition {
    @SerializedName("code")
    private int code;

    @SerializedName("icon")
    private String icon;

    @SerializedName("text")
    private String text;

    public int getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }
}
