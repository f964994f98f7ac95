/*
 * Holds one alert together with the bike it names and its trip dates, and the single constructor
 * assigns every public field. Dates are kept as long values, and tripList and geofences are both
 * lists of Google Maps LatLng points.
 */
package id.telkomsel.tbike.object;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GeoAlertDetailListObject {
    public int alert_id;
    public int alert_type;
    public String alert_name;
    public String bike_name;
    public String bike_brand;
    public String bike_model;
    public String bike_number;
    public long alert_date, trip_date, start_trip_date, end_trip_date;
    /**
     * The constructor keeps the caller's list references for tripList and geofences, so later
     * changes to those lists show through here.
     */
    public List<LatLng> tripList, geofences;

    public GeoAlertDetailListObject(int alert_id, int alert_type, String alert_name,
                                    String bike_name, String bike_brand, String bike_model,
                                    String bike_number, long alert_date, long trip_date,
                                    long start_trip_date, long end_trip_date, List<LatLng> tripList,
                                    List<LatLng> geofences){
        this.alert_id = alert_id;
        this.alert_type = alert_type;
        this.alert_name = alert_name;
        this.bike_name = bike_name;
        this.bike_brand = bike_brand;
        this.bike_model = bike_model;
        this.bike_number = bike_number;
        this.alert_date = alert_date;
        this.trip_date = trip_date;
        this.start_trip_date = start_trip_date;
        this.end_trip_date = end_trip_date;
        this.tripList = tripList;
        this.geofences = geofences;
    }
}
