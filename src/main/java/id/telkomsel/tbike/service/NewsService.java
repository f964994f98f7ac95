/*
 * Builds the request that loads the news list for the current session: it posts an empty JSON body
 * with the stored session cookie and turns the reply into NewsObject items. On a reply with status
 * true, each entry of data.listNews becomes one NewsObject, in order; with status false the
 * listener gets an empty list. Network errors go to the shared DefaultResponseErrorListener, while
 * a reply that fails to parse is only logged and the listener is not called. The request is
 * returned to the caller rather than sent here.
 */
package id.telkomsel.tbike.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.NewsObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsService {

    private Response.ErrorListener errorListener;
    private SessionHandler session;

    public NewsService(Context context) {
        this.errorListener = DefaultResponseErrorListener.getInstance(context);
        this.session = new SessionHandler(context);
    }

    public StringRequestAsJson getNews(final Response.Listener<List<NewsObject>> listener) {
        // The cookie is read when getNews builds the request, not when it is sent.
        return new StringRequestAsJson(this.session.getCookie(), new JSONObject(), Request.Method.POST, "https://backend.example:443/tbike/mobile_misc/news/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getNews", response);
                List<NewsObject> lstNews = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")){
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("listNews");
                        for (int i =0; i < array.length(); i++){
                            JSONObject news = array.getJSONObject(i);
                            // An entry with a missing field or wrong type throws, dropping the
                            // whole list rather than skipping that entry.
                            lstNews.add(new NewsObject(
                                    news.getInt("news_id"),
                                    news.getString("news_img"),
                                    news.getLong("news_date"),
                                    news.getString("news_title"),
                                    news.getString("news_description"),
                                    news.getString("news_url")
                            ));
                        }
                    }

                    listener.onResponse(lstNews);

                } catch (JSONException e) {
                    Log.d("err-getNews", e.getMessage());
                }
            }
        }, errorListener);

    }

}
