/* Stand-in for Google Play Billing 1.x (com.android.billingclient.api.PurchasesUpdatedListener). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
