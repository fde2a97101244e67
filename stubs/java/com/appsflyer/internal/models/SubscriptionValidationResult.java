// Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served): whether AppsFlyer
// validated a subscription purchase.
package com.appsflyer.internal.models;

public class SubscriptionValidationResult {
    private final boolean success;

    public SubscriptionValidationResult(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "SubscriptionValidationResult(success=" + success + ")";
    }
}
