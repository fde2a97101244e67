/*
 * STAND-IN (stubs/): Google Play Billing Library, com.android.billingclient:billing, in the 3.x/4.x API
 * (SkuDetails, synchronous queryPurchases). The registry serves only billing 7.1.1, which has dropped
 * this API. Only the members the code calls, with their real names. It answers that nothing is
 * bought: connection succeeds, every query returns an empty list, and no purchase flow completes.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int responseCode;
        private String debugMessage = "";

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            result.debugMessage = debugMessage;
            return result;
        }
    }
}
