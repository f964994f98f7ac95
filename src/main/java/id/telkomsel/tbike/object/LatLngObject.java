/*
 * Plain latitude and longitude pair kept as double values.
 */
package id.telkomsel.tbike.object;

public class LatLngObject {
    public double lat;
    public double lng;

    public LatLngObject(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
