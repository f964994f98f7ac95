/*
 * Shows the current package of one bike and a list of packages loaded from the server, and lets
 * the user pick a package to purchase. The bike id comes from the launching intent. Its status is
 * looked up through PackageUtil for the header and through Constant.packagesBikes when an item is
 * tapped. A tap sends a purchase request with the chosen item's SKU and package id. A billing
 * client is also connected, and its purchase callback sends the same request with the last chosen
 * package id; both requests post JSON through the shared request queue and report results in
 * dialogs.
 */
package id.telkomsel.tbike.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.adapter.PackageAdapter;
import id.telkomsel.tbike.app.Constant;
import id.telkomsel.tbike.extended.DefaultResponseErrorListener;
import id.telkomsel.tbike.extended.StringRequestAsJson;
import id.telkomsel.tbike.model.PackageBikeStatus;
import id.telkomsel.tbike.model.PackageData;
import id.telkomsel.tbike.model.PackageProduct;
import id.telkomsel.tbike.model.RequestResponse;
import id.telkomsel.tbike.model.param.PaginationAllParam;
import id.telkomsel.tbike.service.TbikeRequestQueue;
import id.telkomsel.tbike.toolbox.DialogBuilder;
import id.telkomsel.tbike.toolbox.RecyclerTouchListener;
import id.telkomsel.tbike.utility.HelperUtil;
import id.telkomsel.tbike.utility.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageStatusActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private PackageAdapter adapter;
    /**
     * Empty list given to the adapter at creation; the loaded packages later replace it through
     * setListPackage.
     */
    private List<PackageProduct> listPackage = new ArrayList<>();
    private RecyclerView recyclerView;
    private List<String> skus = new ArrayList<>();
    private BillingClient mBillingClient;
    /**
     * Read from the "bike_id" extra, or 0 when the extra is absent.
     */
    public Integer bikeId;
    /**
     * Set when a list item is tapped; onPurchasesUpdated reuses this value.
     */
    public Integer packageId;

    @BindView(R.id.current_package_title)
    TextView tvPackageTitle;

    @BindView(R.id.current_package_price)
    TextView tvPackagePrice;

    @BindView(R.id.current_package_desc)
    TextView tvPackageDesc;

    PackageBikeStatus bikeStatus;

    /**
     * Posts the paging parameters and fills the adapter with the returned packages.
     */
    private void requestPackage(PaginationAllParam data) {
        JSONObject param = data.getJsonObject();
        StringRequestAsJson request = new StringRequestAsJson(this, param, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/packages/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LOAD_LIST_PACKAGE", "onResponse: " + response);
                try {
                    RequestResponse responses = new Gson().fromJson(response.toString(), RequestResponse.class);
                    if (responses.isStatus()) {
                        // getData is turned back into JSON text and parsed again so that it can be
                        // read as PackageData.
                        PackageData listDataResponse = new Gson().fromJson(new Gson().toJson(responses.getData()), PackageData.class);
                        // With zero records the adapter keeps its current list, which starts out
                        // empty.
                        if (listDataResponse.getTotalRecords() > 0) {
                            adapter.setListPackage(listDataResponse.getList());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(PackageStatusActivity.this, responses.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, DefaultResponseErrorListener.getInstance(this));

        // 30-second timeout with up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_status);

        ButterKnife.bind(this);

        bikeId = getIntent().getIntExtra("bike_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.title_activity_package_status);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The billing client reports purchases back to onPurchasesUpdated; both connection
        // callbacks do nothing.
        mBillingClient = BillingClient.newBuilder(getApplicationContext()).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Null when no status is known for this bike, in which case the header shows dashes.
        bikeStatus = PackageUtil.getPackageBikeStatus(bikeId);

        if (bikeStatus != null) {
            tvPackageTitle.setText(bikeStatus.getCurrrentPackage().getPackageNameEN());
            // The price is formatted with thousand separators and prefixed with "Rp. ".
            tvPackagePrice.setText("Rp. " + HelperUtil.thousandSeparator(bikeStatus.getCurrrentPackage().getPackagePrice()));
        } else {
            tvPackageTitle.setText("-");
            tvPackagePrice.setText("-");
            tvPackageDesc.setText("-");
        }

        recyclerView = (RecyclerView) findViewById(R.id.list_package);
        adapter = new PackageAdapter(PackageStatusActivity.this, listPackage);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The handling is posted to run 100 ms later instead of inside the touch callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        // Finds the tapped bike by value, and the loop stops at the first match.
                        // If no entry matches, the tap does nothing.
                        for (PackageBikeStatus _packageStatus: Constant.packagesBikes) {

                            if (bikeId.equals(_packageStatus.getBikeId())) {
                                // Purchasing is refused when the bike's current package is marked
                                // as not purchasable.
                                if (!_packageStatus.getCurrrentPackage().isPurchase()){
                                    new DialogBuilder(PackageStatusActivity.this, getString(R.string.cant_buy_package))
                                            .show_and_dismiss();
                                } else {
                                    String SKU = adapter.getSKU(position);
                                    packageId = adapter.getListPackage().get(position).getId();
                                    // The item's SKU is sent as the "os" field of the purchase
                                    // request.
                                    requestUpdatePurchase(bikeId, SKU, packageId);
                                }

                                break;
                            }
                        }
                    }
                }, 100);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        recyclerView.setAdapter(adapter);
        requestPackage(new PaginationAllParam());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The up arrow closes the activity; other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * For each purchase in an OK result, sends the purchase request with "Android" as os and with
     * the bikeId and packageId stored from the last tap. No request is sent for other response
     * codes or a null list.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                requestUpdatePurchase(bikeId, "Android", packageId);
            }
        }
    }

    /**
     * Posts the bike, os and package ids. A JSONException while building is only printed, and the
     * request goes out with whatever fields were already added.
     */
    public void requestUpdatePurchase(final Integer bikeId, final String sku, final Integer packageId) {
        JSONObject param = new JSONObject();
        try {
            param.put("bike_id", bikeId);
            param.put("os", sku);
            param.put("package_id", packageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestAsJson request = new StringRequestAsJson(this, param, Request.Method.POST,
                "https://api.example:443/tbike/mobile_mytbike/purchase",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("PURCHASE_RESPONSE", response);
                            RequestResponse responses = new Gson().fromJson(response.toString(), RequestResponse.class);

                            if (responses.isStatus()) {
                                new DialogBuilder(PackageStatusActivity.this, "Thanks for your purchase")
                                        .show_and_dismiss();
                            } else {
                                // On status false, the raw response text is shown in the dialog.
                                new DialogBuilder(PackageStatusActivity.this, response)
                                        .show_and_dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, DefaultResponseErrorListener.getInstance(this));

        // 30-second timeout with up to 3 retries, as for the package list.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        TbikeRequestQueue.getInstance(this).addToRequestQueue(request);
    }
}
