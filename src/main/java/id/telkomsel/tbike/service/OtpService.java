package id.telkomsel.tbike.service;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the OTP verification and resend requests. The caller adds them to the queue; the
 * listener gets the whole response as a JSONObject ({status, message}).
 */
public class OtpService {

    private SessionHandler session;

    public OtpService(SessionHandler session) {
        this.session = session;
    }

    public StringRequestAsJson verifyOtp(String code, String username,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        JSONObject param = new JSONObject();
        try {
            param.put("username", username);
            param.put("otp_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new StringRequestAsJson(session.getCookie(), param, Request.Method.POST,
                "https://api.example:443/tbike/auth/verify_otp",
                asJson(listener, errorListener), errorListener);
    }

    /**
     * The server sends a new code to the given phone number, which also becomes the account's
     * number.
     */
    public StringRequestAsJson resendOtp(String phone, String username,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        JSONObject param = new JSONObject();
        try {
            param.put("username", username);
            param.put("mobile_number", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new StringRequestAsJson(session.getCookie(), param, Request.Method.POST,
                "https://api.example:443/tbike/auth/resend_otp",
                asJson(listener, errorListener), errorListener);
    }

    /**
     * A body that is not a JSON object goes to the error listener as a ParseError.
     */
    private Response.Listener<String> asJson(final Response.Listener<JSONObject> listener,
                                             final Response.ErrorListener errorListener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("OtpService", response);
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
                listener.onResponse(json);
            }
        };
    }
}
