// Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served): whether AppsFlyer
// validated a one-off purchase.
package com.appsflyer.internal.models;

public class InAppPurchaseValidationResult {
    private final boolean success;

    public InAppPurchaseValidationResult(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "InAppPurchaseValidationResult(success=" + success + ")";
    }
}
