/*
 * Holds one bike's summary: its id, name, brand and number, an int status, distance, position,
 * last activity, start and end dates, and bike_on_off. Distance, coordinates and dates are all
 * kept as strings, so callers must parse them before doing arithmetic. The two constructors differ
 * only in whether bike_on_off is passed. Getters exist for six fields, and the rest are read
 * directly.
 */
package id.telkomsel.tbike.object;

public class MyTbikeObject {
    public int bike_id;
    public String vehicle_name;
    public String vehicle_brand;
    public String vehicle_number;
    public int status;
    public String distance;
    public String lat;
    public String lng;
    public String last_activity;
    public String start_date;
    public String end_date;
    public int bike_on_off;

    /**
     * Leaves bike_on_off at its default 0, so a caller that needs that value must use the
     * twelve-argument constructor.
     */
    public MyTbikeObject(int bike_id, String vehicle_name, String vehicle_brand,
                         String vehicle_number, int status, String distance, String lat, String lng,
                         String last_activity,
                         String start_date, String end_date) {
        // The explicit super() calls Object's constructor and adds no behaviour.
        super();
        this.bike_id = bike_id;
        this.vehicle_name = vehicle_name;
        this.vehicle_brand = vehicle_brand;
        this.vehicle_number = vehicle_number;
        this.status = status;
        this.distance = distance;
        this.lat = lat;
        this.lng = lng;
        this.last_activity = last_activity;
        this.start_date = start_date;
        this.end_date = end_date;
    }

    public MyTbikeObject(int bike_id, String vehicle_name, String vehicle_brand, String vehicle_number, int status, String distance, String lat, String lng, String last_activity, String start_date, String end_date, int bike_on_off) {
        super();
        this.bike_id = bike_id;
        this.vehicle_name = vehicle_name;
        this.vehicle_brand = vehicle_brand;
        this.vehicle_number = vehicle_number;
        this.status = status;
        this.distance = distance;
        this.lat = lat;
        this.lng = lng;
        this.last_activity = last_activity;
        this.start_date = start_date;
        this.end_date = end_date;
        this.bike_on_off = bike_on_off;
    }

    public String getDistance() {
        return distance;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getVehicle_brand() {
        return vehicle_brand;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }
}
