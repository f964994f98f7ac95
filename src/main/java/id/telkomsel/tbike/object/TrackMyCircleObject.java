/*
 * Holds one tracked user's snapshot: user id, username, full name and avatar, latitude and
 * longitude as doubles, an int speed, the bike's name, brand, model and license plate, and an int
 * status. The one constructor sets every field, and all fields are public.
 */
package id.telkomsel.tbike.object;

public class TrackMyCircleObject {
    public int user_id;
    public String username;
    public String full_name;
    public String avatar;
    public double lat;
    public double lng;
    public int speed;
    public String bike_name;
    public String brand_name;
    public String model_name;
    public String license_plate;
    public int status;

    public TrackMyCircleObject(int user_id, String username, String full_name, String avatar,
                               double lat, double lng, int speed, String bike_name, String brand_name,
                               String model_name, String license_plate, int status){
        this.user_id = user_id;
        this.username = username;
        this.full_name = full_name;
        this.avatar = avatar;
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
        this.bike_name = bike_name;
        this.brand_name = brand_name;
        this.model_name = model_name;
        this.license_plate = license_plate;
        this.status = status;
    }
}
