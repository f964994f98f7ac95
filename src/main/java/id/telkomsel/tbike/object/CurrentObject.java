package id.telkomsel.tbike.object;

import com.google.android.gms.maps.GoogleMap;

/**
 * Shared between a screen and CurrentLocation: the screen hands over its map, and CurrentLocation
 * stores the device position it found. lat and lng stay 0 until the first fix.
 */
public class CurrentObject {
    private GoogleMap map;
    private double lat;
    private double lng;

    public CurrentObject() {
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
