/*
 * Shows a scrolling list of news items fetched from the server. onCreate builds the toolbar with a
 * white back arrow and binds a NewsAdapter to the newsList field. It then asks NewsService for a
 * request whose listener appends the parsed items and refreshes the adapter, and runs that request
 * on the shared TbikeRequestQueue. The back arrow finishes the screen.
 */
package id.telkomsel.tbike.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.Response;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.NewsAdapter;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.object.NewsObject;
import id.telkomsel.tbike.service.NewsService;
import id.telkomsel.tbike.service.TbikeRequestQueue;

import java.util.ArrayList;
import java.util.List;

public class FeedsActivity extends AppCompatActivity {

    private NewsService newsService;
    /**
     * The adapter holds this same list, so items added here appear after notifyDataSetChanged. It
     * starts empty, so the screen shows nothing until the response arrives.
     */
    private List<NewsObject> newsList = new ArrayList<>();
    private RecyclerView recycler;
    private NewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsService = new NewsService(getApplicationContext());
        this.setContentView(R.layout.activity_feeds);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setTitle(R.string.title_activity_feeds);
        setSupportActionBar(toolbar);
        // This must follow setSupportActionBar, because getSupportActionBar has no toolbar to
        // return until one is installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        upArrow.setBounds(10, 10, 10, 10);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        recycler = findViewById(R.id.news_recycler);

        adapter = new NewsAdapter(this, newsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(adapter);
        StringRequestAsJson newsRequest = newsService.getNews(new Response.Listener<List<NewsObject>>() {
            @Override
            public void onResponse(List<NewsObject> response) {
                // Items are appended, not replaced, so each response adds to what is already
                // shown.
                newsList.addAll(response);
                adapter.notifyDataSetChanged();
            }
        });
        TbikeRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(newsRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports this id, and finishing returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
