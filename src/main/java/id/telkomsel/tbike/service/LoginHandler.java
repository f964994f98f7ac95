package id.telkomsel.tbike.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.StringRequestAsXform;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the login request and stores the resulting profile and cookie in the session.
 */
public class LoginHandler {

    private SessionHandler session;

    public LoginHandler(Context context) {
        this.session = new SessionHandler(context);
    }

    /**
     * The listener gets every JSON response; with status true the session is filled first.
     * Malformed JSON reaches neither listener nor errorListener.
     */
    public StringRequestAsXform authUser(String username, String password, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMS.USERNAME, username);
        params.put(PARAMS.PASSWORD, password);

        return new StringRequestAsXform(params, Request.Method.POST, "https://backend.example:443/tbike/auth/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LgnHndlr:", response);
                try {
                    JSONObject jObjResp = new JSONObject(response);

                    boolean logged = jObjResp.getBoolean("status");
                    if (logged) {
                        JSONObject data = jObjResp.getJSONObject("data");
                        String full_name = data.getString("full_name");
                        String username = data.getString("username");
                        String mobile_number = data.getString("mobile_number");
                        String email = data.getString("email");
                        int gender = data.getInt("gender");

                        session.createLoginSession(full_name, username, mobile_number, email, "", gender);
                        // The session is filled and marked logged in before the listener runs, so
                        // the listener already sees it.
                        session.setUserAsLoggedIn();
                    }
                    listener.onResponse(jObjResp);


                } catch (JSONException e) {
                    Log.d("LgnHndlr:", e.getMessage());
                }

            }
        }, errorListener){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // This runs on Volley's worker thread before onResponse, so the cookie is stored
                // first. A response without Set-Cookie (a refused login) stores nothing.
                String h = response.headers.get("Set-Cookie");
                Pattern cookiePattern = Pattern.compile("^[^;]+");
                Matcher matcher = cookiePattern.matcher(h == null ? "" : h);
                // The text up to the first ';' is stored: "a=1; Path=/; x" stores "a=1". A header
                // with no ';' is stored whole.
                if (matcher.find()){
                    String cookie = matcher.group();
                    if(cookie!=null && !cookie.isEmpty()){
                        session.setCookie(cookie);
                    }
                }

                return super.parseNetworkResponse(response);
            }
        };

    }


    private interface PARAMS {
        String USERNAME = "username";
        String PASSWORD = "password";
    }

}
