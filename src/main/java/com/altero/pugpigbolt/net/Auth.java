/*
 * Keeps the reader's entitlement from two kinds of source: the configured sign-in providers, held
 * in two insertion-ordered maps keyed by config key (form providers and web providers), and the
 * Google Play billing client, whose purchases enter the verified maps only after the verification
 * service accepts them. addProviders builds the providers from the config, connects billing,
 * adopts migrated tokens and then re-checks stored sign-ins. Every outcome, from providers or the
 * store, ends in notifyChanged, which tells listeners on the main thread and sends broadcasts.
 * Billing work waits in pendingBillingTasks until the client is ready. The pending sign-in key and
 * session type are set by the nav-direction methods and read back by the sign-in screens.
 */
package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.navigation.NavDirections;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.LoginProvider;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedSuccess;
import com.altero.pugpigbolt.domain.SavedStoriesAuthContext;
import com.altero.pugpigbolt.net.tokenmigrator.TokenMigrator;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The reader's authorisation: the configured sign-in providers (form sign-in and vouchers, and the
 * web sign-ins with their redirect back through the app), and the Google Play store
 * (subscriptions by level and single purchases). Every entitlement question
 * (isAuthorisedForFeed) is answered from what those sources verified; nothing else grants access.
 * <p>
 * Changes are announced to the listeners added with addOnAuthChanged (on the main thread, with the
 * change type name) and with the AuthorisationUpdated broadcast.
 * <p>
 * Store purchases count only after the store's verification service (google_store.base_url)
 * accepts them: a form POST of package_name, product_id, purchase_token and type (subs|inapp)
 * answered with JSON {"valid": true}.
 */
public class Auth implements SavedStoriesAuthContext {

    /** The coarse state that help screens are conditioned on and that analytics reports. */
    public enum VagueAuthState {anonymous, registered, subscriber}

    /**
     * Preferences key for the pending sign-in provider key, so getPendingLoginConfig can still
     * find it when the in-memory field is null, as in a fresh Auth instance.
     */
    private static final String PENDING_KEY = "com.altero.pugpigbolt.net.Auth.pendingLoginProvider";

    /** Extra user-info entries from analytics providers, merged into userInfo(). */
    public Map<String, String> providerUserInfo = new HashMap<>();

    /**
     * Form providers by config key, in config order. This includes the voucher provider, which
     * thirdPartyAuthorisations and logout skip. The order matters because every "first provider"
     * query iterates these maps.
     */
    private final LinkedHashMap<String, PugpigAuthorisation> formProviders = new LinkedHashMap<>();
    /**
     * Providers whose config supplies a LoginProvider; they sign in through a browser and a
     * redirect back into the app. Also kept in config order.
     */
    private final LinkedHashMap<String, LoginProvider> webProviders = new LinkedHashMap<>();
    /**
     * Keyed by a caller-chosen int, so adding again with the same key replaces the earlier
     * listener. A concurrent map because listeners may be added or removed while notifyChanged
     * reads it.
     */
    private final Map<Integer, IRunnableWith<String>> authChangedListeners = new ConcurrentHashMap<>();
    /**
     * Used to deliver notifications, queued billing tasks and completions on the main thread,
     * whatever thread the billing library or the background executor calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written only by setPendingLogin. The key is also persisted; the session type lives only in
     * memory and starts as standard.
     */
    private String pendingLoginProviderKey = null;
    private PugpigAuthorisation.AuthSessionType pendingSessionType = PugpigAuthorisation.AuthSessionType.standard;

    // Store state
    private BillingClient billingClient = null;
    /**
     * Product details by sku, filled by querySkus and by launchPurchase. They are read for prices,
     * pricing substitutions and the analytics amount of a purchase.
     */
    private final Map<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();
    /** Verified, purchased store items: sku to purchase */
    private final Map<String, Purchase> verifiedSubscriptions = new ConcurrentHashMap<>();
    /**
     * Single purchases by sku. Like verifiedSubscriptions, it is written on the background
     * executor in handlePurchase and pruned in billing callbacks, hence the concurrent maps.
     */
    private final Map<String, Purchase> verifiedPurchases = new ConcurrentHashMap<>();
    /**
     * Work that needs a ready billing client. It is guarded by synchronizing on the list itself,
     * posted once the client is ready and discarded when setup fails.
     */
    private final List<Runnable> pendingBillingTasks = new ArrayList<>();

    /**
     * Nothing is built here: until addProviders runs, both provider maps are empty and
     * billingClient is null, so every provider query answers as if no one were signed in.
     */
    public Auth() {
    }

    //
    // Setup
    //

    /** Builds the configured providers and connects the store. Called once the downloader exists. */
    public void addProviders() {
        // A config whose getLoginProvider is non-null becomes a web provider. Otherwise only a
        // PugpigAuthConfig becomes a form provider; any other config is ignored.
        BoltConfig config = App.getConfig();
        for (BoltConfig.AuthConfig authConfig : config.authProviders) {
            LoginProvider loginProvider = authConfig.getLoginProvider();
            if (loginProvider != null) {
                webProviders.put(authConfig.key, loginProvider);
            } else if (authConfig instanceof BoltConfig.PugpigAuthConfig) {
                // The base URL expands into three endpoints, which initWithEndpoints takes in the
                // same order.
                String[] endpoints = PugpigAuthorisation.endpointsForBaseUrl(authConfig.url.toString());
                PugpigAuthorisation authorisation = new PugpigAuthorisation();
                authorisation.initWithEndpoints(endpoints[0], endpoints[1], endpoints[2], null, true);
                authorisation.setHttpClient(App.okHttpClient);
                formProviders.put(authConfig.key, authorisation.withKey(authConfig.key));
            }
        }

        // The store exists only on the googleplay platform with Google config present. Otherwise
        // billingClient stays null, and each store method checks for that and returns early.
        if (isStoreEnabled()) {
            billingClient = BillingClient.newBuilder(App.getContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            // No task is queued; on a successful setup connectBilling itself fetches products and
            // re-reads purchases.
            connectBilling(null);
        }

        // Migration must come before renewProviders: a migrated token makes its provider logged
        // in, so it is verified in the same pass as the stored sign-ins.
        migrateTokens();

        // Stored sign-ins are re-checked at start-up
        renewProviders(Authorisation.ChangeType.restore);
    }

    /** Adopts tokens that custom migrators carry over, for providers not yet signed in. */
    private void migrateTokens() {
        // Each migrator is asked about each provider key. Providers already signed in are skipped,
        // so a migrated token never replaces a stored sign-in.
        for (TokenMigrator migrator : App.getTokenMigrators()) {
            for (String key : allProviderKeys()) {
                PugpigAuthorisation authorisation = authorisationForKey(key);
                if (authorisation == null || authorisation.isLoggedIn()) continue;
                String token = migrator.migratedToken(key);
                if (!TextUtils.isEmpty(token)) {
                    App.getLog().i("Auth: migrating token for %s", key);
                    // Set now, verified by renewProviders below
                    authorisation.loginWithToken(token, null);
                    // Tells the migrator its token was taken for this key.
                    migrator.didMigrate(key);
                }
            }
        }
    }

    /**
     * Form keys first, then web keys, so migration tries providers in the same order as the other
     * provider loops.
     */
    private List<String> allProviderKeys() {
        List<String> keys = new ArrayList<>(formProviders.keySet());
        keys.addAll(webProviders.keySet());
        return keys;
    }

    /**
     * Only logged-in providers are checked, each asynchronously, and each reports through
     * onProviderResult with the given type. When no provider is logged in, nothing is notified at
     * all.
     */
    private void renewProviders(Authorisation.ChangeType changeType) {
        for (PugpigAuthorisation authorisation : formProviders.values()) {
            if (authorisation.isLoggedIn()) {
                authorisation.verify(error -> onProviderResult(authorisation.key(), error, changeType));
            }
        }
        for (LoginProvider provider : webProviders.values()) {
            if (provider.authorisation().isLoggedIn()) {
                provider.renew(error -> onProviderResult(provider.key(), error, changeType));
            }
        }
    }

    /**
     * An EXPIRED error is announced as a login change, since the sign-in itself has gone; any
     * other error as error. Success uses the caller's type: restore at start-up, access from
     * verifySubscriptions.
     */
    private void onProviderResult(String key, AuthError error, Authorisation.ChangeType changeType) {
        if (error != null) {
            App.getLog().w("Auth: provider %s: %s", key, error.getMessage());
            notifyChanged(error.code() == AuthError.EXPIRED ? Authorisation.ChangeType.login : Authorisation.ChangeType.error);
        } else {
            notifyChanged(changeType);
        }
    }

    //
    // Change listeners
    //

    public void addOnAuthChanged(int key, IRunnableWith<String> listener) {
        // Replaces any listener already held under the same key; removeOnAuthChanged with that key
        // stops the callbacks.
        authChangedListeners.put(key, listener);
    }

    public void removeOnAuthChanged(int key) {
        authChangedListeners.remove(key);
    }

    /**
     * Every change goes out three ways: to the listeners with the type name, as an
     * AuthorisationUpdated broadcast, and, unless the change is itself userinfo, as a second
     * userinfo broadcast. A single change thus gives two broadcasts.
     */
    private void notifyChanged(Authorisation.ChangeType type) {
        Runnable notify = () -> {
            // Iterates a copy, so a listener may add or remove listeners while being called
            // without disturbing the loop.
            for (IRunnableWith<String> listener : new ArrayList<>(authChangedListeners.values())) {
                listener.run(type.name());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", type);
            AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);
            // User details may differ after any change
            if (type != Authorisation.ChangeType.userinfo) {
                Bundle info = new Bundle();
                info.putSerializable("type", Authorisation.ChangeType.userinfo);
                AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, info);
            }
        };
        // On the main thread the notification runs synchronously, before notifyChanged returns.
        // From any other thread it is posted, so listeners always run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run();
        else mainHandler.post(notify);
    }

    //
    // State
    //

    private List<PugpigAuthorisation> thirdPartyAuthorisations() {
        // Every provider except the ones configured as PugpigVoucher; all web providers count as
        // third party.
        List<PugpigAuthorisation> result = new ArrayList<>();
        for (Map.Entry<String, PugpigAuthorisation> e : formProviders.entrySet()) {
            if (!isVoucherProvider(e.getKey())) result.add(e.getValue());
        }
        for (LoginProvider provider : webProviders.values()) result.add(provider.authorisation());
        return result;
    }

    private List<PugpigAuthorisation> allAuthorisations() {
        List<PugpigAuthorisation> result = new ArrayList<>(formProviders.values());
        for (LoginProvider provider : webProviders.values()) result.add(provider.authorisation());
        return result;
    }

    /**
     * Decided by the config type alone. A key with no config is not treated as a voucher.
     */
    private static boolean isVoucherProvider(String key) {
        BoltConfig.AuthConfig config = App.getConfig().getAuthConfigForKey(key);
        return config != null && "PugpigVoucher".equals(config.type);
    }

    /** True when there is anything to authorise against: a sign-in provider or the store. */
    public boolean isEnabled() {
        // True with any configured provider even when none could be built, or with the store
        // enabled and no providers.
        return !App.getConfig().authProviders.isEmpty() || isStoreEnabled();
    }

    /** True when any source grants a subscription. */
    public boolean isAuthorised() {
        // Any provider, the voucher one included, that reports a subscription, or any verified
        // store subscription. Single purchases do not make the reader authorised.
        for (PugpigAuthorisation authorisation : allAuthorisations()) {
            if (authorisation.isSubscribed()) return true;
        }
        return !verifiedSubscriptions.isEmpty();
    }

    /**
     * The entitlement check: a sign-in provider that lists (or, with no list, covers) the feed, a
     * verified store subscription whose level grants the feature (or any verified subscription when
     * no levels are configured), or a verified single purchase of the feed's product.
     */
    public boolean isAuthorisedForFeed(String feedId) {
        // Checked in order: a provider that grants the feed, then store subscriptions by level,
        // then a single purchase. For example, with levels [Premium granting A and B, Basic
        // granting A] and only Basic's subscription verified, feed A is granted and feed B only if
        // bought singly.
        if (TextUtils.isEmpty(feedId)) return false;
        for (PugpigAuthorisation authorisation : allAuthorisations()) {
            if (authorisation.hasPurchasedProductIdentifier(feedId)) return true;
        }
        if (!verifiedSubscriptions.isEmpty()) {
            BoltConfig.SubscriptionLevelGroup group = getSubscriptionLevelGroup();
            // With subscriptions verified but no level group configured, every feed is granted.
            if (group == null) return true;
            for (BoltConfig.SubscriptionLevel level : group.subscriptionLevels) {
                // A level's subs may be base plans ("subscriptionId/basePlanId");
                // levelIsSubscribed compares them by subscription id only.
                if (levelIsSubscribed(level) && level.grantedFeatures.contains(feedId)) return true;
            }
        }
        // The catalog's product id for the feed; null when the store is off or the feed is
        // unknown, which makes this check false.
        String productId = storeProductId(feedId);
        return !TextUtils.isEmpty(productId) && verifiedPurchases.containsKey(productId);
    }

    /**
     * Logged in is enough here; the provider need not report a subscription.
     */
    public boolean isAuthorisedByThirdParty() {
        for (PugpigAuthorisation authorisation : thirdPartyAuthorisations()) {
            if (authorisation.isLoggedIn()) return true;
        }
        return false;
    }

    public boolean isThirdPartySubscriptionActive() {
        for (PugpigAuthorisation authorisation : thirdPartyAuthorisations()) {
            if (authorisation.isSubscribed()) return true;
        }
        return false;
    }

    /**
     * At least one third-party provider exists and none is signed in; with only a voucher provider
     * this is false.
     */
    public boolean isEligibleForThirdPartySignIn() {
        return !thirdPartyAuthorisations().isEmpty() && !isAuthorisedByThirdParty();
    }

    /**
     * Subscriber outranks registered, so a voucher or store subscriber with no sign-in still
     * counts as subscriber. A signed-in reader without a subscription is registered.
     */
    public VagueAuthState vagueAuthState() {
        if (isAuthorised()) return VagueAuthState.subscriber;
        if (isAuthorisedByThirdParty()) return VagueAuthState.registered;
        return VagueAuthState.anonymous;
    }

    public VagueAuthState subscriberStatus() {
        return vagueAuthState();
    }

    /** The first signed-in third-party provider's token, or null. */
    @Override
    @Nullable
    public String activeThirdPartyToken() {
        // Form providers come before web providers, each in config order; the first non-empty
        // token wins.
        for (PugpigAuthorisation authorisation : thirdPartyAuthorisations()) {
            String token = authorisation.activeToken();
            if (!TextUtils.isEmpty(token)) return token;
        }
        return null;
    }

    /** User details from the signed-in providers, the store and the analytics providers. */
    public Map<String, String> userInfo() {
        // Later sources overwrite earlier keys: provider details first, then the two store flags,
        // then providerUserInfo, so analytics entries win on a clash.
        Map<String, String> info = new HashMap<>();
        for (PugpigAuthorisation authorisation : allAuthorisations()) {
            info.putAll(authorisation.userInfo());
        }
        if (isStoreEnabled()) {
            info.put("http://schema.pugpig.com/googleplay_has_single_purchases", verifiedPurchases.isEmpty() ? "false" : "true");
            info.put("http://schema.pugpig.com/googleplay_has_subscription", verifiedSubscriptions.isEmpty() ? "false" : "true");
        }
        if (providerUserInfo != null) info.putAll(providerUserInfo);
        return info;
    }

    /** A paywall variant named by a signed-in provider, or null. */
    @Nullable
    public String paywallOverride() {
        for (PugpigAuthorisation authorisation : allAuthorisations()) {
            String override = authorisation.paywallOverride();
            if (!TextUtils.isEmpty(override)) return override;
        }
        return null;
    }

    /** The first non-empty subscription message of the signed-in providers, or "". */
    public String subscriptionMessage() {
        for (PugpigAuthorisation authorisation : allAuthorisations()) {
            String message = authorisation.subscriptionMessage();
            if (!TextUtils.isEmpty(message)) return message;
        }
        return "";
    }

    /** Shown instead of the subscription message when a higher level can be bought. */
    @Nullable
    public String getPaywallUpgradeMessage() {
        // Null unless the reader holds a level and a higher one is on sale. The pricing
        // substitutions gain a "level" entry with the current level's name.
        BoltConfig.SubscriptionLevel level = getCurrentlySubscribedLevel();
        if (level == null || !isSubscriptionUpgradeAvailable()) return null;
        Map<String, String> substitutions = new HashMap<>(productPricingSubstitutions());
        substitutions.put("level", level.name);
        return StringUtils.getNamedLocalisableStringWithSubstitutions("paywall_upgrade_message", substitutions);
    }

    public boolean allowExternalPurchaseLink() {
        // The external purchase link is offered only while the reader is not authorised and a URL
        // is configured.
        return App.getConfig().externalLinkPurchaseURL != null && !isAuthorised();
    }

    /**
     * False when no required provider is configured. True when the required key names no built
     * provider or that provider is not logged in.
     */
    public boolean requiresLogin() {
        if (!hasRequiredAuthConfigured()) return false;
        String key = App.getConfig().requiredAuth;
        PugpigAuthorisation authorisation = authorisationForKey(key);
        return authorisation == null || !authorisation.isLoggedIn();
    }

    public boolean hasRequiredAuthConfigured() {
        return !TextUtils.isEmpty(App.getConfig().requiredAuth);
    }

    @Nullable
    private PugpigAuthorisation authorisationForKey(String key) {
        // The form map is consulted first, so a key present in both maps resolves to the form
        // provider.
        if (key == null) return null;
        if (formProviders.containsKey(key)) return formProviders.get(key);
        LoginProvider provider = webProviders.get(key);
        return provider != null ? provider.authorisation() : null;
    }

    //
    // Sign-in, registration, vouchers
    //

    /** The sign-in screen for the first third-party provider. */
    @Nullable
    public NavDirections getLoginNavDirections() {
        // Same choice as the session-type overload, with a standard session.
        return getLoginNavDirections(PugpigAuthorisation.AuthSessionType.standard);
    }

    /**
     * The sign-in screen for a session: the required provider for requiredAuth, otherwise the first
     * third-party provider. Null when there is none. The chosen provider is kept for the screen
     * (getPendingLoginConfig).
     */
    @Nullable
    public NavDirections getLoginNavDirections(PugpigAuthorisation.AuthSessionType sessionType) {
        // A requiredAuth session uses the required provider's config. Any other session type takes
        // the first non-voucher config in config order.
        BoltConfig.AuthConfig config = null;
        if (sessionType == PugpigAuthorisation.AuthSessionType.requiredAuth) {
            config = App.getConfig().getAuthConfigForKey(App.getConfig().requiredAuth);
        } else {
            for (BoltConfig.AuthConfig c : App.getConfig().authProviders) {
                if (!"PugpigVoucher".equals(c.type)) {
                    config = c;
                    break;
                }
            }
        }
        if (config == null) return null;
        // Recorded even though the caller only asked for directions, so the sign-in screen opened
        // next knows which provider and session it serves.
        setPendingLogin(config.key, sessionType);
        // Web providers get the browser-based screen, any other config the form screen.
        return webProviders.containsKey(config.key) ? NavGraphDirections.actionGlobalWebLogin() : NavGraphDirections.actionGlobalLogin();
    }

    /** Registration for the first provider that allows it, or null. */
    @Nullable
    public NavDirections getAuthRegisterNavDirections(Activity activity) {
        // The first non-voucher config that allows registration; its session is recorded as
        // register.
        for (BoltConfig.AuthConfig c : App.getConfig().authProviders) {
            if (c.allowRegistration && !"PugpigVoucher".equals(c.type)) {
                setPendingLogin(c.key, PugpigAuthorisation.AuthSessionType.register);
                return webProviders.containsKey(c.key) ? NavGraphDirections.actionGlobalWebLogin() : NavGraphDirections.actionGlobalLogin();
            }
        }
        return null;
    }

    @Nullable
    public NavDirections getVoucherCodeNavDirections() {
        // Null when no voucher provider is configured; otherwise the voucher session is recorded
        // before the redeem screen opens.
        if (getPugpigVoucherAuthConfig() == null) return null;
        setPendingLogin(getPugpigVoucherAuthConfig().key, PugpigAuthorisation.AuthSessionType.voucher);
        return NavGraphDirections.actionGlobalRedeemVoucher();
    }

    /**
     * Only the key is persisted. After a restart getPendingSessionType is standard again while the
     * key survives.
     */
    private void setPendingLogin(String key, PugpigAuthorisation.AuthSessionType sessionType) {
        pendingLoginProviderKey = key;
        pendingSessionType = sessionType;
        App.getSharedPreferences().edit().putString(PENDING_KEY, key).apply();
    }

    /** The provider the sign-in screens are for. */
    @Nullable
    public BoltConfig.AuthConfig getPendingLoginConfig() {
        // Falls back from memory to preferences to the first configured provider, so this is
        // non-null whenever any provider is configured.
        String key = pendingLoginProviderKey != null ? pendingLoginProviderKey : App.getSharedPreferences().getString(PENDING_KEY, null);
        BoltConfig.AuthConfig config = App.getConfig().getAuthConfigForKey(key);
        if (config == null && !App.getConfig().authProviders.isEmpty()) config = App.getConfig().authProviders.get(0);
        return config;
    }

    public PugpigAuthorisation.AuthSessionType getPendingSessionType() {
        return pendingSessionType;
    }

    /**
     * Signs in with a form provider (Pugpig or PugpigVoucher) using the form's name/value pairs.
     * The completion gets null on success.
     */
    public void login(String providerKey, Map<String, String> params, PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion) {
        // Only form providers sign in this way. An unknown key fails synchronously with an UNKNOWN
        // error.
        PugpigAuthorisation authorisation = formProviders.get(providerKey);
        if (authorisation == null) {
            if (completion != null) completion.run(new AuthError(AuthError.UNKNOWN, "No provider " + providerKey));
            return;
        }
        // Analytics and the change notification come before the caller's completion, so listeners
        // have already seen the new state when the completion runs.
        authorisation.login(params, error -> {
            if (error == null) {
                App.getAnalytics().trackLogin();
                notifyChanged(Authorisation.ChangeType.login);
            } else {
                App.getAnalytics().trackLoginFailed(error);
                notifyChanged(Authorisation.ChangeType.error);
            }
            if (completion != null) completion.run(error);
        });
    }

    /** Opens the pending web provider's sign-in (or registration) page in the browser. */
    public boolean startWebLogin(Activity activity) {
        // Fails when the pending provider is not a web provider. A register session uses the
        // provider's registration page when it has one, else its sign-in page for the session
        // type.
        BoltConfig.AuthConfig config = getPendingLoginConfig();
        LoginProvider provider = config != null ? webProviders.get(config.key) : null;
        if (provider == null) return false;
        Uri uri = pendingSessionType == PugpigAuthorisation.AuthSessionType.register && provider.registerUri() != null
                ? provider.registerUri() : provider.signInUri(pendingSessionType);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            // The provider is cancelled so it does not stay waiting for a redirect that can never
            // come.
            provider.cancel();
            App.getLog().w("Auth: no browser for %s", uri);
            return false;
        }
    }

    /**
     * True when any web provider recognises the URI; no provider state changes.
     */
    public boolean isRedirectUrl(@Nullable Uri uri) {
        if (uri == null) return false;
        for (LoginProvider provider : webProviders.values()) {
            if (provider.isRedirectUrl(uri)) return true;
        }
        return false;
    }

    /** Hands a web sign-in redirect to its provider; true when one took it. */
    public boolean consumedWebAuthRedirectUrl(Activity activity, Uri uri) {
        // The first provider that recognises the URI handles it, and its own answer is returned;
        // later providers are not tried. False when none recognise it.
        for (LoginProvider provider : webProviders.values()) {
            if (provider.isRedirectUrl(uri)) {
                return provider.handleRedirectUrl(uri, error -> {
                    if (error == null) {
                        App.getAnalytics().trackLogin();
                        notifyChanged(Authorisation.ChangeType.login);
                    } else {
                        App.getAnalytics().trackLoginFailed(error);
                        // A toast appears only when the error has user-facing text and a toast
                        // manager exists; the error change is announced either way.
                        String message = getUserFacingMessage(error);
                        if (message != null && App.INSTANCE.toastManager != null) {
                            App.INSTANCE.toastManager.showToast("login_failed", message);
                        }
                        notifyChanged(Authorisation.ChangeType.error);
                    }
                });
            }
        }
        return false;
    }

    /**
     * Each web provider with a sign-in in progress is cancelled, and a dismissal is tracked for
     * each.
     */
    public void cancelPendingLogin() {
        for (LoginProvider provider : webProviders.values()) {
            if (provider.isLoginPending()) {
                provider.cancel();
                App.getAnalytics().trackLoginDismissed();
            }
        }
    }

    /** Signs out of every third-party provider. */
    public void logout() {
        // Captured before signing out, because afterwards no third-party provider is logged in.
        // Vouchers are kept; the login change and analytics come only when someone was signed in.
        boolean wasLoggedIn = isAuthorisedByThirdParty();
        for (Map.Entry<String, PugpigAuthorisation> e : formProviders.entrySet()) {
            if (!isVoucherProvider(e.getKey())) e.getValue().logout();
        }
        for (LoginProvider provider : webProviders.values()) provider.logout();
        if (wasLoggedIn) {
            App.getAnalytics().trackLogout();
            notifyChanged(Authorisation.ChangeType.login);
        }
    }

    /**
     * Needs both the PugpigVoucher type and a PugpigAuthConfig; the first match in config order.
     */
    public BoltConfig.PugpigAuthConfig getPugpigVoucherAuthConfig() {
        for (BoltConfig.AuthConfig c : App.getConfig().authProviders) {
            if ("PugpigVoucher".equals(c.type) && c instanceof BoltConfig.PugpigAuthConfig) {
                return (BoltConfig.PugpigAuthConfig) c;
            }
        }
        return null;
    }

    public boolean isVouchersEnabled() {
        return getPugpigVoucherAuthConfig() != null;
    }

    /** Redeems a voucher; the completion gets (true, null) or (false, error). */
    public void submitVoucherCodeRequest(HashMap<String, String> params, IRunnableWith<Pair<Boolean, AuthError>> completion) {
        // Redemption goes through the voucher provider's form login with the form's params.
        // Success is announced as an access change, not a login.
        BoltConfig.PugpigAuthConfig config = getPugpigVoucherAuthConfig();
        if (config == null) {
            completion.run(new Pair<>(false, new AuthError(AuthError.UNKNOWN, "No voucher provider")));
            return;
        }
        formProviders.get(config.key).login(params, error -> {
            notifyChanged(error == null ? Authorisation.ChangeType.access : Authorisation.ChangeType.error);
            completion.run(new Pair<>(error == null, error));
        });
    }

    /**
     * Only the voucher provider is signed out; third-party sign-ins are untouched.
     */
    public void clearVouchers() {
        BoltConfig.PugpigAuthConfig config = getPugpigVoucherAuthConfig();
        if (config != null && formProviders.containsKey(config.key)) {
            formProviders.get(config.key).logout();
            notifyChanged(Authorisation.ChangeType.access);
        }
    }

    /**
     * Localised text for an error, or null when there is none for its code. A refused sign-in
     * shows the server's own message when it gave one.
     */
    @Nullable
    public static String getUserFacingMessage(@Nullable AuthError error) {
        // A refused sign-in with server detail returns that detail as it is. Other known codes map
        // to localised strings; any other code gives null.
        if (error == null) return null;
        if (error.code() == AuthError.SIGN_IN && !TextUtils.isEmpty(error.detail())) return error.detail();
        int res;
        switch (error.code()) {
            case AuthError.NETWORK: res = R.string.pugpig_autherror_network; break;
            case AuthError.CANCELLED: res = R.string.pugpig_autherror_cancelled; break;
            case AuthError.EXPIRED: res = R.string.pugpig_autherror_expired; break;
            case AuthError.NOT_PURCHASABLE: res = R.string.pugpig_autherror_notpurchasable; break;
            case AuthError.UNKNOWN_PRODUCT: res = R.string.pugpig_autherror_unknownproduct; break;
            case AuthError.SIGN_IN: res = R.string.pugpig_autherror_signin; break;
            case AuthError.NO_INTERNET: res = R.string.pugpig_autherror_nointernet; break;
            case AuthError.UNKNOWN: res = R.string.pugpig_autherror_unknown; break;
            default: return null;
        }
        return StringUtils.getLocalisableString(res);
    }

    //
    // Store
    //

    public boolean isStoreEnabled() {
        // The platform string resource decides the store together with the config's Google flag.
        return "googleplay".equals(App.getContext().getString(R.string.platform)) && App.getConfig().hasGoogleConfig;
    }

    @Nullable
    public BoltConfig.SubscriptionLevelGroup getSubscriptionLevelGroup() {
        return App.getConfig().googleSubscriptionLevelGroup;
    }

    /** Base plans ("subscriptionId/basePlanId") on sale. */
    public List<String> getActiveSubscriptionIds() {
        // A copy, so callers cannot change the config's list.
        return new ArrayList<>(App.getConfig().activeGoogleSubscriptionBasePlans);
    }

    /**
     * For example "news_sub/monthly" gives "news_sub"; a value with no slash is returned
     * unchanged.
     */
    private static String subscriptionIdOf(String basePlan) {
        int slash = basePlan.indexOf('/');
        return slash >= 0 ? basePlan.substring(0, slash) : basePlan;
    }

    /**
     * A level is held when any of its subs, reduced to its subscription id, has a verified
     * subscription.
     */
    private boolean levelIsSubscribed(BoltConfig.SubscriptionLevel level) {
        for (String sub : level.subs) {
            if (verifiedSubscriptions.containsKey(subscriptionIdOf(sub))) return true;
        }
        return false;
    }

    /** The first (highest) level with a verified subscription, or null. */
    @Nullable
    public BoltConfig.SubscriptionLevel getCurrentlySubscribedLevel() {
        // Null when no level group is configured, and also when the verified subscriptions match
        // no level.
        BoltConfig.SubscriptionLevelGroup group = getSubscriptionLevelGroup();
        if (group == null) return null;
        for (BoltConfig.SubscriptionLevel level : group.subscriptionLevels) {
            if (levelIsSubscribed(level)) return level;
        }
        return null;
    }

    /** Levels are listed highest first, so a subscriber below the first level can upgrade. */
    public boolean isSubscriptionUpgradeAvailable() {
        // For example, with levels [Gold, Silver, Bronze] and Silver held (index 1), only Gold's
        // subs are checked against the active base plans. Matching uses the full configured
        // strings, so a Gold sub must be listed there exactly.
        BoltConfig.SubscriptionLevelGroup group = getSubscriptionLevelGroup();
        BoltConfig.SubscriptionLevel current = getCurrentlySubscribedLevel();
        if (group == null || current == null) return false;
        int index = group.subscriptionLevels.indexOf(current);
        for (int i = 0; i < index; i++) {
            for (String sub : group.subscriptionLevels.get(i).subs) {
                if (App.getConfig().activeGoogleSubscriptionBasePlans.contains(sub)) return true;
            }
        }
        return false;
    }

    /**
     * Needs the store and at least one base plan on sale. A reader with no verified subscription
     * may buy; a subscriber may only if an upgrade is available.
     */
    public boolean isEligibleForStoreSubscriptionPurchase() {
        if (!isStoreEnabled() || App.getConfig().activeGoogleSubscriptionBasePlans.isEmpty()) return false;
        return verifiedSubscriptions.isEmpty() || isSubscriptionUpgradeAvailable();
    }

    /** The store product id of a feed's single purchase, from the catalog, or null. */
    @Nullable
    public String storeProductId(String feedId) {
        // Looks the feed up synchronously in the catalog; null while there is no catalog or store.
        if (!isStoreEnabled() || feedId == null || App.getCatalogFeed() == null) return null;
        FeedReference feed = App.getCatalogFeed().getFeedByFeedIdSynchronously(feedId);
        return feed != null ? feed.getProductId() : null;
    }

    /** The store's formatted price, once products have been fetched; else null. */
    @Nullable
    public String storePrice(String productId) {
        SkuDetails details = productId != null ? skuDetails.get(productId) : null;
        return details != null ? details.getPrice() : null;
    }

    /**
     * Substitutions for the subscription strings: for each product fetched, "&lt;id&gt;_price",
     * "&lt;id&gt;_period", "&lt;id&gt;_trial" and "&lt;id&gt;_intro_price", under the subscription id
     * and under each of its base plans.
     */
    public Map<String, String> productPricingSubstitutions() {
        // For example, sku "news_sub" with active plans "news_sub/monthly" and "news_sub/annual"
        // yields _price, _period, _trial and _intro_price keys for all three ids. Missing period,
        // trial or intro values become "".
        Map<String, String> result = new HashMap<>();
        for (SkuDetails details : skuDetails.values()) {
            List<String> ids = new ArrayList<>();
            ids.add(details.getSku());
            for (String plan : App.getConfig().activeGoogleSubscriptionBasePlans) {
                if (subscriptionIdOf(plan).equals(details.getSku())) ids.add(plan);
            }
            for (String id : ids) {
                result.put(id + "_price", details.getPrice());
                result.put(id + "_period", nonNull(details.getSubscriptionPeriod()));
                result.put(id + "_trial", nonNull(details.getFreeTrialPeriod()));
                result.put(id + "_intro_price", nonNull(details.getIntroductoryPrice()));
            }
        }
        return result;
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    /**
     * The task is queued first, then run at once when the client is ready, or after a new
     * connection is set up. On a failed setup every queued task is discarded without running.
     */
    private void connectBilling(@Nullable Runnable then) {
        if (billingClient == null) return;
        if (then != null) {
            synchronized (pendingBillingTasks) {
                pendingBillingTasks.add(then);
            }
        }
        if (billingClient.isReady()) {
            runPendingBillingTasks();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On a fresh connection, prices and owned purchases are refreshed before the
                    // queued tasks run.
                    storeRefreshProducts();
                    refreshPurchases(null);
                    runPendingBillingTasks();
                } else {
                    App.getLog().w("Auth: billing unavailable (%d) %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    synchronized (pendingBillingTasks) {
                        pendingBillingTasks.clear();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged. isReady then turns false, so the next connectBilling call starts a
                // new connection.
                App.getLog().d("Auth: billing disconnected");
            }
        });
    }

    /**
     * The list is copied and cleared under the lock, and the tasks are posted outside it. A task
     * queued during this run waits for the next call, and each runs on the main thread.
     */
    private void runPendingBillingTasks() {
        List<Runnable> tasks;
        synchronized (pendingBillingTasks) {
            tasks = new ArrayList<>(pendingBillingTasks);
            pendingBillingTasks.clear();
        }
        for (Runnable task : tasks) mainHandler.post(task);
    }

    /** Fetches prices: the configured subscriptions and the catalog's single-purchase products. */
    public void storeRefreshProducts() {
        // Needs a ready client; it runs after each successful setup, and callers may repeat it
        // once the catalog has loaded.
        if (billingClient == null || !billingClient.isReady()) return;
        // Passing through a HashSet drops duplicate ids before the query.
        List<String> subs = new ArrayList<>(new HashSet<>(App.getConfig().googleSubscriptionIds));
        if (!subs.isEmpty()) querySkus(subs, BillingClient.SkuType.SUBS);

        List<String> products = new ArrayList<>();
        // Single-purchase products come only from a catalog already in the success state;
        // otherwise only subscriptions are fetched.
        if (App.getCatalogFeed() != null && App.getCatalogFeed().getSynchronousState() instanceof FeedSuccess) {
            for (FeedReference feed : ((FeedSuccess) App.getCatalogFeed().getSynchronousState()).getFeeds()) {
                if (!TextUtils.isEmpty(feed.getProductId())) products.add(feed.getProductId());
            }
        }
        if (!products.isEmpty()) querySkus(products, BillingClient.SkuType.INAPP);
    }

    private void querySkus(List<String> skus, String type) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                // Only new or changed prices are announced: each catalog state refreshes the products
                boolean changed = false;
                for (SkuDetails details : list) {
                    SkuDetails known = skuDetails.put(details.getSku(), details);
                    changed |= known == null || !known.getOriginalJson().equals(details.getOriginalJson());
                }
                if (changed) notifyChanged(Authorisation.ChangeType.access);
            }
        });
    }

    /** Buys a subscription base plan ("subscriptionId/basePlanId"). */
    public void storeSubscribe(Activity activity, String basePlan) {
        // Accepts an active base plan or a bare configured subscription id. Either way only the
        // subscription id, the part before any slash, is bought.
        if (!isStoreEnabled() || basePlan == null) return;
        if (!App.getConfig().activeGoogleSubscriptionBasePlans.contains(basePlan) && !App.getConfig().googleSubscriptionIds.contains(basePlan)) {
            storeFailed(new AuthError(AuthError.NOT_PURCHASABLE));
            return;
        }
        App.getAnalytics().trackSubscriptionChosen(basePlan);
        launchPurchase(activity, subscriptionIdOf(basePlan), BillingClient.SkuType.SUBS);
    }

    /** Buys a feed's single-purchase product. */
    public void storePurchase(Activity activity, @Nullable FeedReference feed) {
        // A missing feed, empty product id or disabled store fails at once with UNKNOWN_PRODUCT.
        String productId = feed != null ? feed.getProductId() : null;
        if (!isStoreEnabled() || TextUtils.isEmpty(productId)) {
            storeFailed(new AuthError(AuthError.UNKNOWN_PRODUCT));
            return;
        }
        launchPurchase(activity, productId, BillingClient.SkuType.INAPP);
    }

    /**
     * Wrapped in connectBilling, so it runs on the main thread once the client is ready. Cached
     * details launch at once; otherwise the single sku is queried, and the result is posted back
     * to the main thread before launching, as on the cached path.
     */
    private void launchPurchase(Activity activity, String sku, String type) {
        connectBilling(() -> {
            SkuDetails details = skuDetails.get(sku);
            if (details != null) {
                launchBillingFlow(activity, details);
                return;
            }
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(type).build();
            billingClient.querySkuDetailsAsync(params, (billingResult, list) -> mainHandler.post(() -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    skuDetails.put(list.get(0).getSku(), list.get(0));
                    launchBillingFlow(activity, list.get(0));
                } else {
                    storeFailed(new AuthError(AuthError.UNKNOWN_PRODUCT, billingResult.getDebugMessage()));
                }
            }));
        });
    }

    /**
     * An OK result only means the store's purchase screen opened; the outcome arrives in
     * purchasesUpdatedListener. A user cancel maps to CANCELLED, any other code to
     * NOT_PURCHASABLE.
     */
    private void launchBillingFlow(Activity activity, SkuDetails details) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            storeFailed(new AuthError(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? AuthError.CANCELLED : AuthError.NOT_PURCHASABLE, result.getDebugMessage()));
        }
    }

    /**
     * Cancellations are logged and announced as an error but not toasted.
     */
    private void storeFailed(AuthError error) {
        App.getLog().w("Auth: store: %s", error.getMessage());
        String message = getUserFacingMessage(error);
        if (error.code() != AuthError.CANCELLED && message != null && App.INSTANCE.toastManager != null) {
            App.INSTANCE.toastManager.showToast("purchase_failed", message);
        }
        notifyChanged(Authorisation.ChangeType.error);
    }

    /**
     * OK hands each purchase on as new; a user cancel only goes to analytics. Already-owned
     * re-reads the purchases so the existing one gets verified; any other code is a failure.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase, true);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            App.getAnalytics().trackSubscriptionDismissed();
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            refreshPurchases(null);
        } else {
            storeFailed(new AuthError(AuthError.NOT_PURCHASABLE, billingResult.getDebugMessage()));
        }
    };

    /** Verifies a purchased item with the store service, then records, acknowledges and reports it. */
    private void handlePurchase(Purchase purchase, boolean isNew) {
        // Only completed purchases count; a pending one is ignored here and is taken up by a later
        // refresh once it is purchased.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        // Runs on the background executor because verifyWithStoreService makes a blocking HTTP
        // call.
        App.INSTANCE.backgroundExecutor.execute(() -> {
            for (String sku : purchase.getSkus()) {
                // A sku among the configured subscription ids is a subscription; anything else is
                // a single purchase.
                boolean isSubscription = App.getConfig().googleSubscriptionIds.contains(sku);
                if (!verifyWithStoreService(sku, purchase, isSubscription)) {
                    App.getLog().w("Auth: purchase of %s not verified", sku);
                    // An unverified sku is skipped, while the purchase's other skus are still
                    // checked.
                    continue;
                }
                (isSubscription ? verifiedSubscriptions : verifiedPurchases).put(sku, purchase);
                if (!purchase.isAcknowledged()) {
                    // Acknowledged only once verified; the result is only logged.
                    billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            ackResult -> App.getLog().d("Auth: acknowledged %s (%d)", sku, ackResult.getResponseCode()));
                }
                if (isNew) {
                    SkuDetails details = skuDetails.get(sku);
                    String currency = details != null ? details.getPriceCurrencyCode() : "";
                    // The price in micros becomes units: 4_990_000 gives 4.99. Without fetched
                    // details the currency is "" and the amount 0.
                    double amount = details != null ? details.getPriceAmountMicros() / 1_000_000.0 : 0;
                    if (isSubscription) {
                        App.getAnalytics().trackSubscriptionPurchase(sku, currency, amount, purchase.getOrderId(), "googleplay");
                    } else {
                        App.getAnalytics().trackSinglePurchase(sku, currency, amount, purchase.getOrderId(), "googleplay");
                    }
                }
                // The receipts are rewritten and a change announced for each verified sku, so a
                // purchase of two skus notifies twice.
                writeReceipts();
                notifyChanged(isSubscription ? Authorisation.ChangeType.subscribe : Authorisation.ChangeType.purchase);
            }
        });
    }

    private boolean verifyWithStoreService(String sku, Purchase purchase, boolean isSubscription) {
        // With no base URL configured nothing verifies, so store purchases never grant access.
        if (App.getConfig().googleStoreBaseUrl == null) return false;
        FormBody body = new FormBody.Builder()
                .add("package_name", App.getContext().getPackageName())
                .add("product_id", sku)
                .add("purchase_token", purchase.getPurchaseToken())
                .add("type", isSubscription ? "subs" : "inapp")
                .build();
        Request request = new Request.Builder().url(App.getConfig().googleStoreBaseUrl.toString()).post(body).build();
        try (Response response = App.okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) return false;
            // Valid only for a successful response whose JSON object has "valid" true; a missing
            // or non-boolean value counts as false.
            return new JSONObject(response.body().string()).optBoolean("valid", false);
        } catch (IOException | JSONException e) {
            App.getLog().w("Auth: store verification failed: %s", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Without a ready client the callback runs at once on the caller's thread. The two queries are
     * nested so that subscription and single-purchase results are combined in one pass.
     */
    private void refreshPurchases(@Nullable Runnable then) {
        if (billingClient == null || !billingClient.isReady()) {
            if (then != null) then.run();
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapps) -> {
                Set<String> owned = new HashSet<>();
                List<Purchase> all = new ArrayList<>();
                // A query that does not return OK adds no purchases, so its skus are absent from
                // owned in the retain step below.
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK && subs != null) all.addAll(subs);
                if (inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK && inapps != null) all.addAll(inapps);
                for (Purchase purchase : all) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) owned.addAll(purchase.getSkus());
                }
                // Lapsed items lose their entitlement
                boolean changed = verifiedSubscriptions.keySet().retainAll(owned);
                changed |= verifiedPurchases.keySet().retainAll(owned);
                // A purchase with any sku not yet verified goes through handlePurchase as not new,
                // so no purchase analytics are sent; all its skus are re-verified.
                for (Purchase purchase : all) {
                    boolean known = true;
                    for (String sku : purchase.getSkus()) {
                        known &= verifiedSubscriptions.containsKey(sku) || verifiedPurchases.containsKey(sku);
                    }
                    if (!known) handlePurchase(purchase, false);
                }
                if (changed) {
                    writeReceipts();
                    notifyChanged(Authorisation.ChangeType.restore);
                }
                // Posted, so the caller's callback runs on the main thread even though billing
                // callbacks may not.
                if (then != null) mainHandler.post(then);
            });
        });
    }

    /** Re-reads store purchases, then calls back on the main thread. */
    public void updateSubscriptions(Runnable completion) {
        // Without a store the completion runs at once on the caller's thread.
        if (billingClient == null) {
            if (completion != null) completion.run();
            return;
        }
        connectBilling(() -> refreshPurchases(completion));
    }

    /** Re-checks every sign-in and the store purchases. */
    public void verifySubscriptions() {
        // Provider results are announced as access changes; the store is re-read only when a
        // billing client exists.
        renewProviders(Authorisation.ChangeType.access);
        if (billingClient != null) connectBilling(() -> refreshPurchases(null));
    }

    /** Opens the store's subscription management; false when there is no store. */
    public boolean manageSubscriptions(Activity activity) {
        if (!isStoreEnabled()) return false;
        Uri.Builder uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("package", activity.getPackageName());
        // With exactly one verified subscription its sku is added so the store page can open on
        // it; otherwise the general subscription list opens.
        if (verifiedSubscriptions.size() == 1) {
            uri.appendQueryParameter("sku", verifiedSubscriptions.keySet().iterator().next());
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    //
    // Receipts (attached to the log e-mail)
    //

    private File receiptsFile() {
        // Kept under the cache folder's "logs" folder, apart from the Log ring under the files
        // folder.
        return new File(App.getContext().getCacheDir(), "logs/receipts.json");
    }

    /**
     * Synchronized because both handlePurchase on the background executor and billing callbacks
     * call it. It writes every verified purchase's store JSON; JSON that does not parse is stored
     * as a string.
     */
    private synchronized void writeReceipts() {
        JSONArray receipts = new JSONArray();
        List<Purchase> purchases = new ArrayList<>(verifiedSubscriptions.values());
        purchases.addAll(verifiedPurchases.values());
        for (Purchase purchase : purchases) {
            try {
                receipts.put(new JSONObject(purchase.getOriginalJson()));
            } catch (JSONException e) {
                receipts.put(purchase.getOriginalJson());
            }
        }
        File file = receiptsFile();
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(receipts.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            App.getLog().w("Auth: could not write receipts: %s", e.getLocalizedMessage());
        }
    }

    /** A shareable URI of the store receipts, or null when there are none. */
    @Nullable
    public Uri getReceiptsExportUri() {
        File file = receiptsFile();
        // An empty receipt array is written as "[]", two bytes, so a length of two or less means
        // there are no receipts to share.
        if (!file.exists() || file.length() <= 2) return null;
        Context context = App.getContext();
        try {
            // Uses the same ".fileprovider" authority as the log export. When the provider does
            // not cover this path, getUriForFile throws IllegalArgumentException and null is
            // returned.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
