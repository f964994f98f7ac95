/*
 * Loads the user's service reminders from the server into a vertical list and offers a two-tab
 * header that switches between a maintenance panel and an installment panel. onCreate binds the
 * views, attaches the adapter and layout manager to the RecyclerView, styles the toolbar, wires
 * both tab labels to onClick, and then issues one asynchronous POST. The request's success
 * callback is the only place the adapter gets data, so the list stays empty until a response
 * arrives. switchTab is the single place where tab visibility and colors change, and onClick
 * routes the two tab views to it.
 */
package id.telkomsel.tbike.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.ReminderAdapter;
import id.telkomsel.tbike.app.SessionHandler;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.model.ReminderData;
import id.telkomsel.tbike.model.ReminderMaintenance;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.model.param.PaginationAllParam;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReminderActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.container_maintenance)
    LinearLayout containerMaintenance;
    @BindView(R.id.container_installment)
    LinearLayout containerInstallment;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    SessionHandler sessionHandler;
    @BindView(R.id.nsScroll)
    NestedScrollView nsScroll;
    ReminderAdapter adapter;
    @BindView(R.id.tvMaintenance)
    TextView tvMaintenance;
    @BindView(R.id.tvInstallment)
    TextView tvInstallment;
    @BindView(R.id.triangle_left)
    ImageView triangleLeft;
    @BindView(R.id.triangle_right)
    ImageView triangleRight;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Starts empty and is handed to the adapter in onCreate; a successful load replaces the
     * adapter's list through setListReminder rather than adding to this one.
     */
    List<ReminderMaintenance> reminders = new ArrayList<>();



    /**
     * Sends the start/length pagination body as a POST, then parses the reply in two passes: first
     * into the RequestResponse envelope, then its data part is written back to JSON and read again
     * as ReminderData, so the concrete type can be recovered from whatever Gson produced for the
     * envelope.
     */
    private void requestListReminder(PaginationAllParam param) {
        JSONObject params = param.getJsonObjectStartLength();

        StringRequestAsJson postRequest = new StringRequestAsJson(this, params, Request.Method.POST, "https://staging.example:443/tbike/mobile_mytbike/service_reminder/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LOAD_LIST_REMINDER", "onResponse: " + response);
                try {
                    RequestResponse r = new Gson().fromJson(response.toString(), RequestResponse.class);
                    if (r.isStatus()) {
                        ReminderData reminderData = new Gson().fromJson(new Gson().toJson(r.getData()), ReminderData.class);
                        // With zero records the adapter is left as it was (initially the empty
                        // list) and nothing is shown to the user.
                        if (reminderData.getTotalRecords()>0){
                            adapter.setListReminder(reminderData.getList());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A false status means the server rejected the call; its message is shown
                        // in a dialog that dismisses itself.
                        new DialogBuilder(ReminderActivity.this, r.getMessage()).show_and_dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DefaultResponseErrorListener.getInstance(this));

        // 30 second initial timeout, up to 3 retries; with Volley's default backoff multiplier of
        // 1 each retry doubles the timeout, so the attempts wait 30, 60, 120 and 240 seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public void onClick(View v) {
        // Tab 1 is maintenance and tab 2 is installment; clicks from any other view are ignored.
        if (v.getId() == R.id.tvMaintenance) {
            switchTab(1);
        } else if (v.getId() == R.id.tvInstallment) {
            switchTab(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        setTitle(R.string.title_activity_service);
        sessionHandler = new SessionHandler(this);
        // Must follow setContentView and precede every use of the bound fields below, or they are
        // still null.
        ButterKnife.bind(this);

        adapter = new ReminderAdapter(this, reminders);
        recycler.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recycler.setLayoutManager(layoutManager);
        // Stops the RecyclerView from taking part in nested scrolling with a scrolling parent.
        recycler.setNestedScrollingEnabled(false);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this order is
        // required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Tints the back arrow white with SRC_ATOP, which keeps the icon's shape and replaces its
        // color.
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        tvMaintenance.setOnClickListener(this);
        tvInstallment.setOnClickListener(this);

        // The first load uses the default pagination; switchTab is not called here, so the
        // starting tab is whatever the layout defines.
        requestListReminder(new PaginationAllParam());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The up button simply finishes this screen and returns to whatever launched it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 1 shows maintenance; any other value, not just 2, shows installment, hiding the other panel,
     * swapping the triangle marker and making the active label white.
     */
    public void switchTab(int switchTo) {
        if (switchTo == 1) {
            containerInstallment.setVisibility(View.GONE);
            containerMaintenance.setVisibility(View.VISIBLE);
            triangleRight.setVisibility(View.GONE);
            triangleLeft.setVisibility(View.VISIBLE);
            tvMaintenance.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvInstallment.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_2));
        } else {
            containerInstallment.setVisibility(View.VISIBLE);
            containerMaintenance.setVisibility(View.GONE);
            triangleRight.setVisibility(View.VISIBLE);
            triangleLeft.setVisibility(View.GONE);
            tvMaintenance.setTextColor(ContextCompat.getColor(this, R.color.dark_grey_2));
            tvInstallment.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }
}
