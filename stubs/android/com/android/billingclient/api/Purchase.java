/* Stand-in for Google Play Billing 1.x (com.android.billingclient.api.Purchase). The billing
 * stand-in answers unpaid, so no Purchase is ever made; the app only names the type. */
package com.android.billingclient.api;

public class Purchase {
    private Purchase() {
    }
}
