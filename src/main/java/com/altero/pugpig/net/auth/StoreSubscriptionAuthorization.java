package com.altero.pugpig.net.auth;

/**
 * An app store that sells subscriptions and single editions, and vouches for them with receipts.
 * Product identifiers are the store's SKUs.
 */
public interface StoreSubscriptionAuthorization {
    /**
     * The category scheme under which editions carry this store's product identifier.
     */
    String key();

    /**
     * The store receipts, encoded for the publisher's server.
     */
    String encodedReceiptData();

    String freeTrialPeriod(String productId);

    String introductoryPrice(String productId);

    int introductoryPriceCycles(String productId);

    String introductoryPricePeriod(String productId);

    String subscriptionPeriod(String productId);

    /**
     * The formatted price, or null when the store does not know the product.
     */
    String price(String productId);

    String priceCurrency(String productId);

    double priceValue(String productId);

    boolean hasPreviouslyOwned(String productId);

    boolean hasPurchasedProductIdentifier(String productId);

    boolean canPurchaseProductIdentifier(String productId);

    boolean isSubscribed();

    /**
     * The message of the publisher's server about the subscription, or null.
     */
    String message();

    void requestCredentialsForProductIdentifier(String productId, AuthCompletionHandler completion);

    void subscribe(String productId);
}
