/*
 * Carries a date range plus a start and length window, which default to 0 and 10. getJsonObject
 * serializes them with both dates as epoch milliseconds.
 */
package id.telkomsel.tbike.model.param;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginationDateParam implements Serializable {
    @SerializedName("start_date")
    public Date startDate;

    @SerializedName("end_date")
    public Date endDate;

    @SerializedName("start")
    public int start = 0;

    @SerializedName("length")
    public int length = 10;

    public JSONObject getJsonObject(){
        JSONObject jsonObject = new JSONObject();

        try {
            // Neither date has a default, so both must be set before this call or getTime throws
            // NullPointerException.
            jsonObject.put("start_date",startDate.getTime());
            jsonObject.put("end_date",endDate.getTime());
            jsonObject.put("start", start);
            jsonObject.put("length", length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
