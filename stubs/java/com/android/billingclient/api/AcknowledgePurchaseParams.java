/*
 * STAND-IN (stubs/): Google Play Billing Library, com.android.billingclient:billing, in the 3.x/4.x API
 * (SkuDetails, synchronous queryPurchases). The registry serves only billing 7.1.1, which has dropped
 * this API. Only the members the code calls, with their real names. It answers that nothing is
 * bought: connection succeeds, every query returns an empty list, and no purchase flow completes.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
