/* Stand-in for the Facebook SDK 4.x (com.facebook.GraphResponse): the answer of a Graph request
 * stand-in, either the JSON object read or the error met. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "{GraphResponse error: " + error + "}"
                : "{GraphResponse: " + jsonObject + "}";
    }
}
