/*
 * Holds one trip entry with the user's full name, username and avatar, the bike's brand, model and
 * plate, an engine status code, and the trip's start and end coordinates as doubles. The single
 * constructor sets every field, and because all fields are public, callers read them directly.
 */
package id.telkomsel.tbike.object;

public class MyCircleObject {
    public int trip_id;
    public String full_name;
    public String username;
    public String user_avatar;
    public String bike_brand;
    public String bike_model;
    public String bike_plate;
    /**
     * Kept as a raw int; its codes are not defined here.
     */
    public int engine_status;
    public double start_latitude;
    public double start_longitude;
    public double end_latitude;
    public double end_longitude;

    public MyCircleObject(int trip_id, String full_name, String username, String user_avatar,
                          String bike_brand, String bike_model, String bike_plate, int engine_status,
                          double start_latitude, double start_longitude, double end_latitude, double end_longitude){
        this.trip_id = trip_id;
        this.full_name = full_name;
        this.username = username;
        this.user_avatar = user_avatar;
        this.bike_brand = bike_brand;
        this.bike_model = bike_model;
        this.bike_plate = bike_plate;
        this.engine_status = engine_status;
        this.start_latitude = start_latitude;
        this.start_longitude = start_longitude;
        this.end_latitude = end_latitude;
        this.end_longitude = end_longitude;
    }
}
