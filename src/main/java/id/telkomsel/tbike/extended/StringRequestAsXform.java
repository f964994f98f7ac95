/*
 * A Volley string request whose body is the given map, form-encoded by StringRequest's inherited
 * getBody.
 */
package id.telkomsel.tbike.extended;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * String request that sends its parameters as an x-www-form-urlencoded body. No cookie is sent.
 */
public class StringRequestAsXform extends StringRequest {

    private Map<String, String> params;

    public StringRequestAsXform(Map<String, String> params, int method, String url,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null or empty map gives no body; Volley only sends a body for methods such as POST and
        // PUT.
        return params;
    }
}
