/*
 * STAND-IN (stubs/): Google Play Billing Library, com.android.billingclient:billing, in the 3.x/4.x API
 * (SkuDetails, synchronous queryPurchases). The registry serves only billing 7.1.1, which has dropped
 * this API. Only the members the code calls, with their real names. It answers that nothing is
 * bought: connection succeeds, every query returns an empty list, and no purchase flow completes.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String skuType;
        private List<String> skusList;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuType = skuType;
            params.skusList = skusList;
            return params;
        }
    }
}
