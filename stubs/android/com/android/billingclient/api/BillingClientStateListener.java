/* Stand-in for Google Play Billing 1.x (com.android.billingclient.api.BillingClientStateListener). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
