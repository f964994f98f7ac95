/*
 * Describes one maintenance reminder that ties a BikeSimple and a ServiceMaintenance to a user.
 * Gson builds the nested bike and service objects from their JSON sub-objects, and every accessor
 * just reads or writes a field.
 */
package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

public class ReminderMaintenance {
    @SerializedName("bike")
    private BikeSimple bike;

    @SerializedName("id")
    private Integer id;

    /**
     * registeredDuration and registeredMileage are primitive doubles, so absent keys leave 0.0,
     * which can't be told apart from a sent zero; id and userId are boxed and stay null instead.
     */
    @SerializedName("registeredDuration")
    private double registeredDuration;

    @SerializedName("registeredMileage")
    private double registeredMileage;

    @SerializedName("service")
    private ServiceMaintenance service;

    @SerializedName("userId")
    private Integer userId;

    public BikeSimple getBike() {
        return bike;
    }

    public Integer getId() {
        return id;
    }

    public double getRegisteredDuration() {
        return registeredDuration;
    }

    public double getRegisteredMileage() {
        return registeredMileage;
    }

    public ServiceMaintenance getService() {
        return service;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setBike(BikeSimple bike) {
        this.bike = bike;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRegisteredDuration(double registeredDuration) {
        this.registeredDuration = registeredDuration;
    }

    public void setRegisteredMileage(double registeredMileage) {
        this.registeredMileage = registeredMileage;
    }

    public void setService(ServiceMaintenance service) {
        this.service = service;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
