/*
 * Carries paging options: a search text, a start and length window, and an all flag, which default
 * to a single space, 0, 10 and false. getJsonObject sends all four keys, while
 * getJsonObjectStartLength sends only start and length and leaves search and all out.
 */
package id.telkomsel.tbike.model.param;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginationAllParam implements Serializable{
    @SerializedName("search")
    public String search = " ";

    @SerializedName("start")
    public int start = 0;

    @SerializedName("length")
    public int length = 10;

    @SerializedName("all")
    public boolean all = false;


    public JSONObject getJsonObject(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("search",search);
            jsonObject.put("start", start);
            jsonObject.put("length", length);
            jsonObject.put("all", all);
        } catch (JSONException e) {
            // Only prints the trace, so the object is still returned even if a put failed part
            // way.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject getJsonObjectStartLength(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("start", start);
            jsonObject.put("length", length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
