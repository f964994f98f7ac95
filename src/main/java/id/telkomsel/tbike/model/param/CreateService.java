/*
 * Holds a service booking request and converts it to an org.json object. Lombok's @Setter
 * generates a setter for each field, and getJsonObject copies each field under a fixed key and
 * sends bookingTime as epoch milliseconds, so bookingTime must be set first.
 */
package id.telkomsel.tbike.model.param;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

@Setter
public class CreateService {

    @SerializedName("outlet_id")
    private Integer outletId;

    @SerializedName("bike_id")
    private Integer bikeId;

    private Integer serviceId;

    @SerializedName("service_hour_id")
    private Integer serviceHourId;

    @SerializedName("service_type_id")
    private Integer serviceTypeId;

    @SerializedName("booking_time")
    private Date bookingTime;

    public CreateService() {
    }



    public Integer getBikeId() {
        return bikeId;
    }

    public Date getBookingTime() {
        return bookingTime;
    }

    public JSONObject getJsonObject(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("outlet_id", outletId);
            jsonObject.put("bike_id", bikeId);
            jsonObject.put("services_id", serviceId);
            jsonObject.put("service_hour_id", serviceHourId);
            jsonObject.put("service_type_id", serviceTypeId);
            // A null bookingTime throws NullPointerException here, which the JSONException catch
            // does not handle; ids left null above are simply omitted, because put with a null
            // value removes the key.
            jsonObject.put("booking_time", bookingTime.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    public Integer getOutletId() {
        return outletId;
    }

    public Integer getServiceHourId() {
        return serviceHourId;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public Integer getServiceTypeId() {
        return serviceTypeId;
    }
}
