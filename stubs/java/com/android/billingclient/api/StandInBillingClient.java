/*
 * STAND-IN (stubs/): Google Play Billing Library, com.android.billingclient:billing, in the 3.x/4.x API
 * (SkuDetails, synchronous queryPurchases). The registry serves only billing 7.1.1, which has dropped
 * this API. Only the members the code calls, with their real names. It answers that nothing is
 * bought: connection succeeds, every query returns an empty list, and no purchase flow completes.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/** The stand-in client: a store where nothing is for sale and nothing was bought. */
final class StandInBillingClient extends BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult unavailable = result(BillingResponseCode.ITEM_UNAVAILABLE, "stand-in store: nothing is for sale");
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(unavailable, null));
        return unavailable;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "stand-in store: nothing was bought")));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        main.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""), Collections.emptyList());
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }
}
