package id.telkomsel.tbike.extended;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import id.telkomsel.tbike.app.SessionHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * String request that sends a JSON body and the session cookie. The response is handed over as
 * the raw string.
 */
public class StringRequestAsJson extends StringRequest {

    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private JSONObject body;
    private String cookie;

    /**
     * The cookie is read from the session of the given context when the request is built.
     */
    public StringRequestAsJson(Context context, JSONObject body, int method, String url,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(new SessionHandler(context).getCookie(), body, method, url, listener, errorListener);
    }

    public StringRequestAsJson(String cookie, JSONObject body, int method, String url,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.cookie = cookie;
        this.body = body;
    }

    /**
     * A null body sends no body at all.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) {
            return null;
        }
        try {
            return body.toString().getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    /**
     * The Cookie header is added only when there is a cookie, so requests to other hosts (and
     * requests before login) carry none.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (cookie != null && !cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }
}
