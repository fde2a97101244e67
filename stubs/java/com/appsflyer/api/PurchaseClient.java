// Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served): the client that
// watches the store's purchases, asks the app for extra event data and reports validation results,
// built through PurchaseClient.Builder as AnalyticsAppsFlyer does. The stand-in reads purchases from
// no store (the Play Billing stand-in reports none) and validates nothing with a server, so once it
// observes it has no transactions to report.
package com.appsflyer.api;

import android.content.Context;

import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.internal.models.SubscriptionValidationResult;

import java.util.List;
import java.util.Map;

/**
 * Collects the store, flags, data sources and listeners through the Builder, but build() returns a
 * client that reads none of them, and startObservingTransactions only sets a private flag, so no
 * data source or validation listener is ever called. The real connector watches the store's
 * purchases once observing starts and calls these callbacks with event data and validation
 * results.
 */
public interface PurchaseClient {

    void startObservingTransactions();

    interface SubscriptionPurchaseEventDataSource {
        Map<String, Object> onNewPurchases(List<? extends SubscriptionPurchaseEvent> purchaseEvents);
    }

    interface InAppPurchaseEventDataSource {
        Map<String, Object> onNewPurchases(List<? extends InAppPurchaseEvent> purchaseEvents);
    }

    interface SubscriptionPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends SubscriptionValidationResult> result);

        void onFailure(String result, Throwable error);
    }

    interface InAppPurchaseValidationResultListener {
        void onResponse(Map<String, ? extends InAppPurchaseValidationResult> result);

        void onFailure(String result, Throwable error);
    }

    class Builder {
        private final Context context;
        private final Store store;
        private boolean logSubscriptions;
        private boolean autoLogInApps;
        private boolean sandbox;
        private SubscriptionPurchaseEventDataSource subscriptionDataSource;
        private InAppPurchaseEventDataSource inAppDataSource;
        private SubscriptionPurchaseValidationResultListener subscriptionListener;
        private InAppPurchaseValidationResultListener inAppListener;

        public Builder(Context context, Store store) {
            this.context = context;
            this.store = store;
        }

        public Builder logSubscriptions(boolean logSubscriptions) {
            this.logSubscriptions = logSubscriptions;
            return this;
        }

        public Builder autoLogInApps(boolean autoLogInApps) {
            this.autoLogInApps = autoLogInApps;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        public Builder setSubscriptionPurchaseEventDataSource(SubscriptionPurchaseEventDataSource dataSource) {
            this.subscriptionDataSource = dataSource;
            return this;
        }

        public Builder setInAppPurchaseEventDataSource(InAppPurchaseEventDataSource dataSource) {
            this.inAppDataSource = dataSource;
            return this;
        }

        public Builder setSubscriptionValidationResultListener(SubscriptionPurchaseValidationResultListener listener) {
            this.subscriptionListener = listener;
            return this;
        }

        public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
            this.inAppListener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient() {
                private boolean observing;

                @Override
                public void startObservingTransactions() {
                    observing = true;
                }
            };
        }
    }
}
