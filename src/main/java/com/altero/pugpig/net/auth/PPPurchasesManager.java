/*
 * Collects the configured app stores and publisher accounts behind one shared object that Document
 * asks about ownership and download credentials. sharedManager builds it once from the config and
 * registers it with Document. Each query then walks the stores in configuration order before the
 * accounts, and stops at the first one that answers. Each store's SKU list is kept in
 * subscriptionSkus, which the subscription message, purchase checks and buying all read.
 * Authorising passes the edition's product id to a store, and the store's callback writes user,
 * password and headers onto the Document.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.google.GoogleAuthorisation;
import com.altero.pugpig.ui.PPMConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ways the user can own editions: app-store purchases and subscriptions (GoogleAuthorisation)
 * and publisher accounts (PPMPugpigAuthorisation), both set up from the config's "Authorisation"
 * list. It is the Document.Authoriser: an edition is owned when a store has sold its product or an
 * account holds a subscription, and authorising asks the store for the edition's credentials.
 * <p>
 * An "Authorisation" entry is a Dictionary with "Type" = "GooglePlay" ("Server URL", "SKU Prefix",
 * "Subscription SKUs", "App ID") or "Pugpig" ("Name", "Endpoint", "Token Endpoint",
 * "AreaPass Endpoint", "App Credentials", "Sign Out Endpoint", "POST Requests",
 * "UserID Parameter", "Password Parameter").
 */
public class PPPurchasesManager implements Document.Authoriser {
    /**
     * Created lazily by sharedManager under the class lock; nothing in this class replaces it
     * afterwards.
     */
    private static PPPurchasesManager sharedInstance;

    /**
     * Public and mutable. Holds the "Pugpig" accounts in config order, and every query asks them
     * only after every store.
     */
    public final List<PPMPugpigAuthorisation> pugpigAuths = new ArrayList<>();
    private final List<StoreSubscriptionAuthorization> stores = new ArrayList<>();
    /**
     * Keyed by the store object. addStore puts a non-null list here for every entry of stores, and
     * the SKU loops rely on that when they call get without a null check.
     */
    private final Map<StoreSubscriptionAuthorization, List<String>> subscriptionSkus = new LinkedHashMap<>();

    /**
     * Synchronized, so concurrent first calls configure and register a single instance.
     * Registration comes after configure, so Document only receives a manager whose providers are
     * already set up.
     */
    public static synchronized PPPurchasesManager sharedManager() {
        if (sharedInstance == null) {
            sharedInstance = new PPPurchasesManager();
            sharedInstance.configure(PPMConfig.sharedConfig().authProviders());
            Document.setAuthoriser(sharedInstance);
        }
        return sharedInstance;
    }

    public static PPPurchasesManager sharedInstance() {
        return sharedManager();
    }

    @SuppressWarnings("unchecked")
    private void configure(List<?> providers) {
        for (Object entry : providers) {
            if (!(entry instanceof Dictionary)) continue;
            Dictionary provider = (Dictionary) entry;
            String type = provider.stringForKey("Type");
            try {
                if ("GooglePlay".equalsIgnoreCase(type)) {
                    Object skus = provider.objectForKey("Subscription SKUs");
                    ArrayList<String> skuList = new ArrayList<>();
                    if (skus instanceof List) {
                        // SKUs are lower-cased here, so "Mag.Monthly" in the config is offered and
                        // checked as "mag.monthly".
                        for (Object sku : (List<Object>) skus) skuList.add(String.valueOf(sku).toLowerCase());
                    }
                    GoogleAuthorisation store = new GoogleAuthorisation(provider.stringForKey("Server URL"),
                            provider.stringForKey("SKU Prefix"), skuList, provider.stringForKey("App ID"));
                    addStore(store, skuList);
                } else if ("Pugpig".equalsIgnoreCase(type)) {
                    PPMPugpigAuthorisation account = new PPMPugpigAuthorisation();
                    account.initWithEndpoints(provider.stringForKey("Endpoint"), provider.stringForKey("Token Endpoint"),
                            provider.stringForKey("AreaPass Endpoint"), provider.stringForKey("App Credentials"),
                            provider.stringForKey("Sign Out Endpoint"), provider.boolForKey("POST Requests"));
                    account.providerName = provider.stringForKey("Name");
                    account.userIDParameter = provider.stringForKey("UserID Parameter");
                    account.passwordParameter = provider.stringForKey("Password Parameter");
                    pugpigAuths.add(account);
                } else {
                    Log.log("PPPurchasesManager: unknown authorisation type %s", type);
                }
            } catch (RuntimeException e) {
                Log.log("PPPurchasesManager: authorisation %s not set up: %s", type, e.getMessage());
            }
        }
    }

    public void addStore(StoreSubscriptionAuthorization store, List<String> skus) {
        stores.add(store);
        // A null list becomes an empty one, so the SKU loops see no SKUs for this store instead of
        // failing. A store added twice is listed twice in stores but keeps only the later list.
        subscriptionSkus.put(store, skus == null ? new ArrayList<>() : skus);
    }

    public List<StoreSubscriptionAuthorization> stores() {
        // A copy, so callers cannot reorder or change the stores the manager walks.
        return new ArrayList<>(stores);
    }

    // MARK: Subscriptions

    public boolean isSubscriber() {
        for (StoreSubscriptionAuthorization store : stores) {
            if (store.isSubscribed()) return true;
        }
        for (PPMPugpigAuthorisation account : pugpigAuths) {
            if (account.hasPurchasedSubscription()) return true;
        }
        return false;
    }

    /**
     * What the store says about the user's store subscription, or "" when there is none.
     */
    public CharSequence storeSubscriptionMessage() {
        // Active subscriptions in every store are checked before any lapsed one. A user who is
        // active in one store and lapsed in another therefore gets the active text. A null or
        // empty store message falls back to the localized text.
        for (StoreSubscriptionAuthorization store : stores) {
            if (store.isSubscribed()) {
                String message = store.message();
                return message != null && !message.isEmpty() ? message
                        : StringUtils.getLocalizedString("pugpig_copy_settings_purchases_subscribed", "You have an active subscription from the store.");
            }
        }
        for (StoreSubscriptionAuthorization store : stores) {
            // A store counts as lapsed when the user owned any of its configured subscription SKUs
            // before.
            for (String sku : subscriptionSkus.get(store)) {
                if (store.hasPreviouslyOwned(sku)) {
                    return StringUtils.getLocalizedString("pugpig_copy_settings_purchases_expired", "Your subscription from the store has ended.");
                }
            }
        }
        return "";
    }

    private String purchasableSubscription(StoreSubscriptionAuthorization store) {
        // Returns the first SKU, in configured order, that the store can sell. Returns null when
        // the store lists no SKUs or can sell none of them.
        for (String sku : subscriptionSkus.get(store)) {
            if (store.canPurchaseProductIdentifier(sku)) return sku;
        }
        return null;
    }

    public boolean canBuySubscription() {
        // Subscribers are not offered another subscription, even when a store could sell one.
        if (isSubscriber()) return false;
        for (StoreSubscriptionAuthorization store : stores) {
            if (purchasableSubscription(store) != null) return true;
        }
        return false;
    }

    /**
     * Starts buying the first subscription a store offers.
     */
    public void buySubscription() {
        // Stores are tried in config order, and only the first one with a purchasable SKU starts a
        // purchase. When none has one, the user is shown an auth error instead.
        for (StoreSubscriptionAuthorization store : stores) {
            String sku = purchasableSubscription(store);
            if (sku != null) {
                store.subscribe(sku);
                return;
            }
        }
        AuthHelper.displayAuthError(new AuthError(-5));
    }

    /**
     * The store price of the edition, or null.
     */
    public String priceStringForDocument(Document document) {
        // Takes the first store that has both a product id for the edition and a price for it. A
        // store with the id but no price falls through to the next store.
        for (StoreSubscriptionAuthorization store : stores) {
            String productId = document.productIdForAuthoriser(store);
            if (productId != null) {
                String price = store.price(productId);
                if (price != null) return price;
            }
        }
        return null;
    }

    // MARK: Document.Authoriser

    @Override
    public boolean hasPurchased(Document document) {
        // A store counts only if it sold this edition's own product id. An account subscription,
        // in contrast, counts for every document without looking at it.
        for (StoreSubscriptionAuthorization store : stores) {
            String productId = document.productIdForAuthoriser(store);
            if (productId != null && store.hasPurchasedProductIdentifier(productId)) return true;
        }
        for (PPMPugpigAuthorisation account : pugpigAuths) {
            if (account.hasPurchasedSubscription()) return true;
        }
        return false;
    }

    /**
     * Asks the first store (of authorisationClass, when given) that sells the edition for its
     * credentials, which the document then downloads with. An account subscription authorises
     * without credentials.
     */
    @Override
    public void authorise(final Document document, Class<?> authorisationClass, final RunnableWith<Boolean> completion) {
        for (StoreSubscriptionAuthorization store : stores) {
            // A store is skipped when a class is given and the store is not an instance of it.
            if (authorisationClass != null && !authorisationClass.isInstance(store)) continue;
            String productId = document.productIdForAuthoriser(store);
            if (productId == null) continue;
            // The method returns as soon as the first matching store is asked, before its callback
            // runs. Later stores and all accounts are not tried, even if this store never sold the
            // product.
            store.requestCredentialsForProductIdentifier(productId, (userId, password, token, headers, error) -> {
                if (error != null) {
                    AuthHelper.displayAuthError(error);
                    completion.run(false);
                    return;
                }
                // Store headers are copied in their order. A token then adds "Authorization:
                // Bearer <token>", replacing any Authorization header from the store; for example,
                // token "t1" gives "Bearer t1".
                Map<String, String> headerMap = new LinkedHashMap<>();
                if (headers != null) {
                    for (String key : headers.allKeys()) headerMap.put(key, headers.stringForKey(key));
                }
                if (token != null) headerMap.put("Authorization", "Bearer " + token);
                document.setCredentials(userId, password, headerMap);
                completion.run(true);
            });
            return;
        }
        // Accounts are reached only when no store matched. They pass without credentials, so the
        // document's credentials are left unchanged.
        for (PPMPugpigAuthorisation account : pugpigAuths) {
            if ((authorisationClass == null || authorisationClass.isInstance(account)) && account.hasPurchasedSubscription()) {
                completion.run(true);
                return;
            }
        }
        // Reached when no allowed store has a product id for the edition and no allowed account
        // holds a subscription.
        AuthHelper.displayAuthError(new AuthError(-5));
        completion.run(false);
    }
}
