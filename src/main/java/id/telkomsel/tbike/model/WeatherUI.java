/*
 * Plain holder for one day of weather values. It has no @SerializedName annotations, so unlike the
 * other weather classes it is not tied to server keys, and its accessors only read and write
 * fields.
 */
package id.telkomsel.tbike.model;

public class WeatherUI {
    /**
     * celcius and fahrenheit are separate primitives that default to 0.0 and are never converted
     * into each other, while dateEpoch is a boxed Long that stays null until set.
     */
    private double celcius;
    private Long dateEpoch;
    private String day;
    private double fahrenheit;
    private String icon;
    private String textDescription;

    public double getCelcius() {
        return celcius;
    }

    public Long getDateEpoch() {
        return dateEpoch;
    }

    public String getDay() {
        return day;
    }

    public double getFahrenheit() {
        return fahrenheit;
    }

    public String getIcon() {
        return icon;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public void setCelcius(double celcius) {
        this.celcius = celcius;
    }

    public void setDateEpoch(Long dateEpoch) {
        this.dateEpoch = dateEpoch;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setFahrenheit(double fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }
}
