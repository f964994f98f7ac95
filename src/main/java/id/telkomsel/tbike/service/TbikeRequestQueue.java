package id.telkomsel.tbike.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, bound to the application context so no activity is kept.
 * When the system property server.url is set (for example "http://127.0.0.1:8123"), the scheme,
 * host and port of every request URL are replaced by it; otherwise URLs are sent unchanged.
 */
public class TbikeRequestQueue {

    private static TbikeRequestQueue mInstance;
    private RequestQueue mRequestQueue;
    private Context mContext;

    private TbikeRequestQueue(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TbikeRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TbikeRequestQueue(context);
        }
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewriteServer(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * A null tag cancels every pending request; any other tag cancels the requests carrying it.
     */
    public void cancelPendingRequests(Object tag) {
        if (tag == null) {
            getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } else {
            getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * "https://api.example:443/tbike/auth/login" with server.url "http://127.0.0.1:8123" becomes
     * "http://127.0.0.1:8123/tbike/auth/login". The property is read for every request.
     */
    private static String rewriteServer(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }
}
