/* Stand-in for Google Play Billing 1.x (com.android.billingclient.api.BillingClient). It answers
 * UNPAID: the connection sets up with BillingResponse.OK, and no purchase ever exists, so the
 * PurchasesUpdatedListener is never given one. */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
    }

    /** Kept for purchase updates; the unpaid stand-in never has one to report. */
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The local stand-in needs no Context (no Play Store connection is made). */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Sets up the (local) billing connection and reports OK on the main looper. */
    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
