/*
 * Carries a search text with a start and length window, defaulting to a single space, 0 and 10.
 * getJsonObject puts all three into an org.json object, and unlike PaginationAllParam there is no
 * all flag.
 */
package id.telkomsel.tbike.model.param;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginationParam implements Serializable {
    @SerializedName("search")
    public String search = " ";

    @SerializedName("start")
    public int start = 0;

    @SerializedName("length")
    public int length = 10;


    public JSONObject getJsonObject(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("search",search);
            jsonObject.put("start", start);
            jsonObject.put("length", length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
