/*
 * Holds one geofence: its id, a boolean status, a name and an outline made of LatLngObject points,
 * with an optional int area type.
 */
package id.telkomsel.tbike.object;

import java.util.List;

public class GeoFenceObject {
    public int id;
    public boolean status;
    public String name;
    public List<LatLngObject> latLngs;
    public int areaType;

    /**
     * Leaves areaType at 0; use the five-argument constructor to set it.
     */
    public GeoFenceObject(int id, boolean status, String name, List<LatLngObject> latLngs) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.latLngs = latLngs;
    }

    public GeoFenceObject(int id, boolean status, String name, List<LatLngObject> latLngs, int areaType) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.latLngs = latLngs;
        this.areaType = areaType;
    }
}
