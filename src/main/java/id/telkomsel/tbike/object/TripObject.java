/*
 * Holds one trip: start and end coordinates, mileage, three long dates and the route as a list of
 * Google Maps LatLng points, all set by the single constructor.
 */
package id.telkomsel.tbike.object;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TripObject {
    public int trip_id;
    public double start_lat, start_lng, end_lat, end_lng, trip_mileage;
    public long trip_date, start_trip_date, end_trip_date;
    /**
     * Typed as ArrayList rather than List, and the constructor keeps the caller's list by
     * reference instead of copying it.
     */
    public ArrayList<LatLng> directionPositionList;

    public TripObject(int trip_id, double start_lat, double start_lng, double end_lat, double end_lng,
                      double trip_mileage, long trip_date, long start_trip_date, long end_trip_date,
                      ArrayList<LatLng> directionPositionList){
        this.trip_id = trip_id;
        this.start_lat = start_lat;
        this.start_lng = start_lng;
        this.end_lat = end_lat;
        this.end_lng = end_lng;
        this.trip_mileage = trip_mileage;
        this.trip_date = trip_date;
        this.start_trip_date = start_trip_date;
        this.end_trip_date = end_trip_date;
        this.directionPositionList = directionPositionList;
    }
}
