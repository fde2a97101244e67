// Stand-in for AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served): the store whose
// purchases the PurchaseClient observes.
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
