// Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served): a one-off purchase seen on
// the store.
package com.appsflyer.api;

import java.util.Collections;
import java.util.List;

public class InAppPurchaseEvent {
    private final List<String> productIds;

    public InAppPurchaseEvent(List<String> productIds) {
        this.productIds = Collections.unmodifiableList(productIds);
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
