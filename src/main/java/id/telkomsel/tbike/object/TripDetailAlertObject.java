/*
 * Holds one alert from a trip's detail: alert id, date and type, the bike's name, brand, model and
 * plate, and the trip's start and stop dates and mileage. It carries the same fields as
 * NotificationObject except the JSONObject. Its constructor takes alert_date before alert_type_id,
 * so an argument list cannot be moved across unchanged.
 */
package id.telkomsel.tbike.object;

public class TripDetailAlertObject {
    public int alert_id;
    public long alert_date;
    public int alert_type_id;
    public String alert_type_name;
    public String bike_name;
    public String bike_brand_name;
    public String bike_model_name;
    public String bike_license_plate;
    public long trip_start_date;
    public long trip_stop_date;
    public double total_mileage;

    public TripDetailAlertObject(int alert_id, long alert_date, int alert_type_id, String alert_type_name,
                                 String bike_name, String bike_brand_name, String bike_model_name, String bike_license_plate,
                                 long trip_start_date, long trip_stop_date, double total_mileage){
        this.alert_id = alert_id;
        this.alert_date = alert_date;
        this.alert_type_id = alert_type_id;
        this.alert_type_name = alert_type_name;
        this.bike_name = bike_name;
        this.bike_brand_name = bike_brand_name;
        this.bike_model_name = bike_model_name;
        this.bike_license_plate = bike_license_plate;
        this.trip_start_date = trip_start_date;
        this.trip_stop_date = trip_stop_date;
        this.total_mileage = total_mileage;
    }
}
