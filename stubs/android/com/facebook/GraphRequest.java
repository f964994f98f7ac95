/* Stand-in for the Facebook SDK 4.x Graph API (com.facebook.GraphRequest): the `/me` request asks
 * the stub server for the test account's profile:
 *   GET <server.url>/facebook/me?access_token=<token>&<parameters, e.g. fields=...>
 * on a background thread (server.url is the same system property the app uses; unset, the URL
 * goes to https://graph.facebook.example:443). The callback runs on the main looper with the
 * JSON object read, or with null and an error GraphResponse when the request failed. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    private static final String DEFAULT_HOST = "https://graph.facebook.example:443";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask, this returns nothing;
     * the request runs on a plain new thread and its callback is posted to the main looper.
     */
    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String error = null;
                try {
                    object = fetchMe();
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = object;
                final GraphResponse response = new GraphResponse(object, error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(result, response);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private JSONObject fetchMe() throws Exception {
        StringBuilder query = new StringBuilder("access_token=")
                .append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
        for (String key : parameters.keySet()) {
            query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
        }
        String server = System.getProperty("server.url");
        URL host = new URL(server == null || server.isEmpty() ? DEFAULT_HOST : server);
        URL url = new URL(host.getProtocol(), host.getHost(), host.getPort(), "/facebook/me?" + query);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            String text = body.toString("UTF-8");
            // Any status other than 200 becomes a FacebookException whose message holds the status
            // and body, and it reaches the callback only as the response's error text, not as the
            // SDK's FacebookRequestError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new FacebookException("HTTP " + status + " " + text);
            }
            return new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }
}
