package id.telkomsel.tbike.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's common envelope. data is left as Gson's generic maps and lists; callers write it
 * back to JSON and parse it again into the type they expect.
 */
public class RequestResponse {

    @SerializedName("data")
    private Object data;

    @SerializedName("message")
    private String message;

    /**
     * A primitive boolean, so an absent or null key reads as false.
     */
    @SerializedName("status")
    private boolean status;

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Same value as isStatus(); Kotlin callers read it as the property status.
     */
    public boolean getStatus() {
        return status;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
