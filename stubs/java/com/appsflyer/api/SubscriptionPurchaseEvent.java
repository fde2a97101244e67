// Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served): a subscription purchase
// seen on the store.
package com.appsflyer.api;

import java.util.Collections;
import java.util.List;

public class SubscriptionPurchaseEvent {
    private final List<String> productIds;

    public SubscriptionPurchaseEvent(List<String> productIds) {
        this.productIds = Collections.unmodifiableList(productIds);
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
