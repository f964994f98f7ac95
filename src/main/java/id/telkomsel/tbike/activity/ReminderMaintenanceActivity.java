/*
 * Shows one maintenance reminder (bike, service description, mileage, period in days and an
 * optional promo price) and lets the user book it. The boolean "activity" extra chooses the data
 * source. When it is absent or false, requestLatest fetches the reminder list and shows its first
 * record; when it is true, every value is read from intent extras. Both paths fill the same views,
 * store bikeId, outletId and serviceId, and install a Book listener. That listener asks for
 * confirmation and then opens ServiceBikeActivity with those three ids, so the ids are the state
 * shared between loading and booking.
 */
package id.telkomsel.tbike.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.model.ReminderData;
import id.telkomsel.tbike.model.ReminderMaintenance;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.model.param.PaginationAllParam;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ReminderMaintenanceActivity extends AppCompatActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.tvVehicleName)
    TextView tvVehicleName;
    @BindView(R.id.tvVehicleBrand)
    TextView tvVehicleBrand;
    @BindView(R.id.tvVehicleNumber)
    TextView tvVehicleNumber;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.btBook)
    TextView btBook;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.container_promo)
    LinearLayout containerPromo;
    @BindView(R.id.tvPromoTitle)
    TextView tvPromoTitle;
    @BindView(R.id.tvPromoDesc)
    TextView tvPromoDesc;
    @BindView(R.id.tvPriceDisc)
    TextView tvPriceDisc;
    @BindView(R.id.tvPriceNormal)
    TextView tvPriceNormal;

    /**
     * Placeholder until a network load succeeds, when it becomes the first entry of the returned
     * list; the intent path never sets it.
     */
    ReminderMaintenance reminder=new ReminderMaintenance();

    /**
     * Boxed, so on the network path they stay null until the response is parsed; the intent path
     * fills them from extras with 0 as the default.
     */
    public Integer bikeId,outletId,serviceId;

    /**
     * Posts the same paginated reminder-list request as the list screen but keeps only the record
     * at index 0.
     */
    private void requestLatest(PaginationAllParam param) {
        JSONObject params = param.getJsonObjectStartLength();

        StringRequestAsJson postRequest = new StringRequestAsJson(this, params, Request.Method.POST, "https://staging.example:443/tbike/mobile_mytbike/service_reminder/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LOAD_LIST_REMINDER", "onResponse: " + response);
                try {
                    RequestResponse r = new Gson().fromJson(response.toString(), RequestResponse.class);
                    if (r.isStatus()) {
                        ReminderData reminderData = new Gson().fromJson(new Gson().toJson(r.getData()), ReminderData.class);
                        // With zero records no view is filled and btBook gets no listener, so
                        // tapping it does nothing.
                        if (reminderData.getTotalRecords()>0){
                            // A null bike or service on this record throws a NullPointerException,
                            // which is caught below, leaving the views partly filled.
                            reminder=reminderData.getList().get(0);
                            bikeId=reminder.getBike().getBikeId();
                            outletId=reminder.getService().getOutletId();
                            serviceId=reminder.getService().getId();
                            tvSubtitle.setText(reminder.getService().getDesc());
                            tvVehicleName.setText(reminder.getBike().getBikeName());
                            tvVehicleBrand.setText(reminder.getBike().getBikeName());
                            tvVehicleNumber.setText(reminder.getBike().getBikeLicensePlate());
                            // For example, a mileage of 5000 shows "5000 Km" and a period of 90
                            // shows "90" followed by the localized days word.
                            tvDistance.setText(reminder.getService().getMileage()+" Km");
                            tvDuration.setText(reminder.getService().getPeriodeDays() + " "+ getString(R.string.days));
                            // The promo block is shown only when the service carries an offer,
                            // e.g. "Rp. 45000" as the offer price beside a struck-through "Rp.
                            // 50000" normal price.
                            if (reminder.getService().getOffer()!=null){
                                tvPromoTitle.setText(reminder.getService().getOffer().getName());
                                tvPromoDesc.setText(reminder.getService().getOffer().getDescription());
                                tvPriceDisc.setText("Rp. " + reminder.getService().getOffer().getOfferingPrice());
                                tvPriceNormal.setText("Rp. " + reminder.getService().getOffer().getNormalPrice());
                                strikeThroughText(tvPriceNormal);
                                containerPromo.setVisibility(View.VISIBLE);

                            }else {
                                containerPromo.setVisibility(View.GONE);
                            }

                            // Installed only after the ids above are set, so the button is inert
                            // until data has loaded.
                            btBook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Yes launches the booking screen; the cancel Callable returns
                                    // null and does nothing, leaving the user on this screen.
                                    new DialogBuilder(ReminderMaintenanceActivity.this,getString(R.string.are_you_sure_want_to_book))
                                            .show_styled_dualbutton_horizontal(getString(R.string.yes), new Callable<Void>() {
                                                @Override
                                                public Void call() {
                                                    Intent intent = new Intent(ReminderMaintenanceActivity.this,ServiceBikeActivity.class);
                                                    // Marks the launch as coming from another screen and
                                                    // passes the three ids under these keys; values are
                                                    // read when the button is pressed, not when the
                                                    // listener is created.
                                                    intent.putExtra("activity", true);
                                                    intent.putExtra("bikeId", bikeId);
                                                    intent.putExtra("outletId", outletId);
                                                    intent.putExtra("serviceId", serviceId);
                                                    startActivity(intent);
                                                    return null;
                                                }
                                            }, getString(R.string.cancel), new Callable<Void>() {
                                                @Override
                                                public Void call() {
                                                    return null;
                                                }
                                            });
                                }
                            });
                        }
                    } else {
                        new DialogBuilder(ReminderMaintenanceActivity.this, r.getMessage()).show_and_dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DefaultResponseErrorListener.getInstance(this));

        // Same retry policy as the list screen: 30 seconds, 3 retries, with the timeout doubling
        // on each retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * ORs the strike-through bit into the existing paint flags, so other flags are kept and a
     * repeated call changes nothing.
     */
    private void strikeThroughText(TextView textView){

        //To strike through text
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_maintenance);
        // Must come after setContentView and before any view access below.
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // A missing "activity" extra defaults to false, so a plain launch always goes to the
        // network.
        if (!getIntent().getBooleanExtra("activity", false)) {
            requestLatest(new PaginationAllParam());
        } else { //if activity then get from previous activity
            // Missing extras become 0 and are autoboxed, so on this path the ids are never null.
            bikeId = getIntent().getIntExtra("bikeId",0);
            outletId = getIntent().getIntExtra("outletId",0);
            serviceId = getIntent().getIntExtra("serviceId",0);

            tvSubtitle.setText(getIntent().getStringExtra("subtitle"));
            tvVehicleName.setText(getIntent().getStringExtra("vehicleName"));
            tvVehicleBrand.setText(getIntent().getStringExtra("vehicleBrand"));
            tvVehicleNumber.setText(getIntent().getStringExtra("vehicleNumber"));
            // Distance and duration must be sent as ints; if either is missing or sent as another
            // type, it shows as 0.
            tvDistance.setText(getIntent().getIntExtra("distance", 0) +" Km");
            tvDuration.setText(getIntent().getIntExtra("duration", 0) + " "+ getString(R.string.days));
            // Prices are read as ints and default to 0, so a promo launch without prices shows
            // "Rp. 0".
            if (getIntent().getBooleanExtra("isPromo", false)){
                containerPromo.setVisibility(View.VISIBLE);
                tvPromoTitle.setText(getIntent().getStringExtra("promoTitle"));
                tvPromoDesc.setText(getIntent().getStringExtra("promoDesc"));
                tvPriceDisc.setText("Rp. " + getIntent().getIntExtra("priceDisc", 0));
                tvPriceNormal.setText("Rp. " + getIntent().getIntExtra("priceNormal", 0));
                strikeThroughText(tvPriceNormal);
            }else {
                containerPromo.setVisibility(View.GONE);
            }
            // Same confirmation and launch as the network path, but installed at once because the
            // ids are already known.
            btBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogBuilder(ReminderMaintenanceActivity.this,getString(R.string.are_you_sure_want_to_book))
                            .show_styled_dualbutton_horizontal(getString(R.string.yes), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    Intent intent = new Intent(ReminderMaintenanceActivity.this,ServiceBikeActivity.class);
                                    intent.putExtra("activity", true);
                                    intent.putExtra("bikeId", bikeId);
                                    intent.putExtra("outletId", outletId);
                                    intent.putExtra("serviceId", serviceId);
                                    startActivity(intent);
                                    return null;
                                }
                            }, getString(R.string.cancel), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    return null;
                                }
                            });

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The up button finishes this screen instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
