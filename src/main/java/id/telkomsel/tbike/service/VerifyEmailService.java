package id.telkomsel.tbike.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the e-mail verification requests. Errors go to the shared default error listener; the
 * caller adds the request to the queue.
 */
public class VerifyEmailService {

    private Context context;
    private Response.ErrorListener errorListener;

    public VerifyEmailService(Context context) {
        this.context = context;
        this.errorListener = DefaultResponseErrorListener.getInstance(context);
    }

    /**
     * The response data carries verify_email_status (0 = not verified, 1 = verified) and email.
     */
    public StringRequestAsJson getEmailStatus(Response.Listener<JSONObject> listener) {
        return new StringRequestAsJson(context, new JSONObject(), Request.Method.POST,
                "https://api.example:443/tbike/mobile_home/email_status",
                asJson(listener), errorListener);
    }

    public StringRequestAsJson resendEmailVerify(String email, Response.Listener<JSONObject> listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new StringRequestAsJson(context, param, Request.Method.POST,
                "https://api.example:443/tbike/mobile_home/resend_email_verification",
                asJson(listener), errorListener);
    }

    /**
     * A body that is not a JSON object goes to the error listener as a ParseError.
     */
    private Response.Listener<String> asJson(final Response.Listener<JSONObject> listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("VerifyEmailService", response);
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
