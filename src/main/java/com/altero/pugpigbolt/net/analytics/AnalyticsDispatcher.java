/*
 * Fans analytics events, screen views, user info and auth tokens out to every registered
 * AnalyticsProvider, applying a global enabled flag, optional per-provider event allowlists and
 * special rules for aggregate providers. The typed track methods build a dimensions map through
 * eventDimensions (cached user dimensions, caller attributes, device and app state, feed and story
 * details) and hand it to sendEvent or setScreen. Those ask shouldSendEventToProvider for each
 * provider in turn and log which providers an allowlist held back. User info read from the auth
 * layer is split into custom tags, custom analytics dimensions and user fields, then pushed to
 * providers through setUserInfo; authorisation broadcasts re-run this on the main thread.
 * Providers also act as optional capability handlers (deep links, views, script actions, menu
 * views, scroll depth), found by instanceof checks.
 */
package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.media3.common.MediaItem;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.domain.MediaItemExtKt;
import com.altero.pugpigaudio.util.TimeUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltProperties;
import com.altero.pugpigbolt.domain.BoltPropertiesCache;
import com.altero.pugpigbolt.domain.BoltPropertiesKt;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.net.DownloadMethod;
import com.altero.pugpigbolt.net.consent.ConsentProvider;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * A class that forwards analytics event calls to multiple service providers.
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class AnalyticsDispatcher {

    // UserDefaults key holding the user's explicit tracking choice. setEnabled writes it and the
    // constructor reads it back, falling back to the config default when nothing was stored.
    private static final String ANALYTICS_TRACKING_ENABLED = "ANALYTICS_TRACKING_ENABLED";
    // Pseudo event key that an allowlist must contain for its provider to receive screen views.
    // shouldSendScreenToProvider checks it in place of an event action.
    public static final String SCREEN_VIEW_ALLOWLIST_ENTRY = "screen_view";
    
    // Kept in registration order. Every dispatch loop walks this list, so first-match lookups such
    // as openUri and menuItemActionView favour providers added earlier.
    private final ArrayList<AnalyticsProvider> providers = new ArrayList<>();
    // Holds only non-aggregate providers. Registering a second provider under the same name
    // replaces the first here, while both stay in providers and keep receiving events.
    private final HashMap<String, AnalyticsProvider> providerNames = new HashMap<>();
    // Keyed by identity, so two providers that compare equal still keep separate allowlists. A
    // provider with no entry has no allowlist and receives every event that passes the other
    // checks.
    private final IdentityHashMap<AnalyticsProvider, Set<String>> providerAllowedEvents = new IdentityHashMap<>();
    // Names used only in log lines. Aggregate providers get an " (aggregate)" suffix so the two
    // kinds can be told apart in the withheld lists.
    private final IdentityHashMap<AnalyticsProvider, String> providerLogNames = new IdentityHashMap<>();

    // Last screen passed to setScreen. It is used to drop repeated screen changes, to derive
    // screenCategory, and as pugpigScreenName in several events.
    private String currentScreen = "unknown";
    // Last auth user info applied. It stays null until the first refresh, and Objects.equals
    // against the live value decides whether dimensions need recomputing.
    private Map<String, String> userInfo = null;
    // Last token forwarded to providers. updateAnalyticsAuthToken passes on only a token that
    // differs from this value.
    private String authToken = "";
    
    // Optional push helper. While it is null, screen counting for the push permission prompt is
    // skipped entirely.
    public Push pushDispatcher;
    // Holds the custom_analytics entries from user info. The map is replaced on every recompute
    // and copied as the base of every eventDimensions record, so any later key in a record
    // overrides it.
    private Map<String, String> userAnalyticsDimensions = new HashMap<>();
    // Tags set through setCustomTag. Each recompute merges them with tags derived from auth user
    // info, and auth wins when both use the same key.
    private final Map<String, List<String>> customTags = new HashMap<>();

    // Global tracking flag. Non-aggregate providers follow it, while aggregate providers are
    // always enabled and still receive suppressed events.
    private boolean enabled;

    // The order matters: the enabled flag is restored first, then user dimensions and the auth
    // token are read from App.getAuth(), and only then is the broadcast listener registered.
    public AnalyticsDispatcher() {
        // From UserDefaults restore the user has (explicitly) enabled or disabled analytics tracking
        enabled = new UserDefaults().boolForKeyWithDefault(ANALYTICS_TRACKING_ENABLED, App.getConfig().analyticsTrackingDefault);

        // Refresh custom dimensions from auth info if it has changed
        updateDimensionsFromUserInfoIfNeeded();
        // At construction time no provider is registered yet, so this only records the token in
        // authToken. A later setAnalyticsAuthToken call forwards the stored token.
        updateAnalyticsAuthToken();

        // Broadcast callbacks are re-posted through this main-looper handler, so the refresh work
        // always runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Registered against the application context, so the listener lives as long as the app
        // process and is never removed here.
        AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated, data -> onAuthorisationChanged(handler, data));
    }

    // The broadcast type is compared by reference with the ChangeType constants. A userinfo change
    // recomputes dimensions and a login change refreshes the token. Any other type is ignored, and
    // the two checks are independent.
    private void onAuthorisationChanged(final Handler handler, final Bundle data) {
        final Object type = data.get("type");
        if (type == Authorisation.ChangeType.userinfo) {
            handler.post(this::updateDimensionsFromUserInfoIfNeeded);
        }
        if (type == Authorisation.ChangeType.login) {
            handler.post(this::updateAnalyticsAuthToken);
        }
    }

    // Stores the tags and recomputes at once from the cached userInfo map, which the constructor
    // normally loads first. The value list is stored as given.
    public void setCustomTag(String key, List<String> values) {
        customTags.put(key, values);

        updateDimensionsFromUserInfo(userInfo);
    }

    /**
     * Call after adding providers, after auth login/logout etc to ensure that provider has
     * updated user information.
     */
    public void refreshProviderUserInfo() {
        // A fresh map is built on each call, so dimensions from providers that no longer supply
        // them disappear. When two providers return the same key, the later provider in
        // registration order wins.
        Map<String, String> providerUserInfo = new HashMap<>();

        for (AnalyticsProvider provider : providers) {
            if (provider instanceof AnalyticsAdditionalUserDimensions) {
                Map<String, String> additional = ((AnalyticsAdditionalUserDimensions) provider).additionalUserDimensions();
                if (additional != null) {
                    providerUserInfo.putAll(additional);
                }
            }
        }

        // Published on the auth object. The refresh below then re-reads auth userInfo and
        // recomputes only when the result differs from the cached map.
        App.getAuth().providerUserInfo = providerUserInfo;
        updateDimensionsFromUserInfoIfNeeded();
    }

    private void updateDimensionsFromUserInfoIfNeeded() {
        // Possibly update custom dimensions from authorisation if it has changed
        Map<String,String> httpUserInfo = App.getAuth().userInfo();
        // Objects.equals handles the first call, when the cached userInfo is still null. An
        // unchanged map skips the whole recompute and the provider update.
        if (!Objects.equals(userInfo, httpUserInfo)) {
            userInfo = httpUserInfo;
            updateDimensionsFromUserInfo(userInfo);
        }
    }

    // Rebuilds user dimensions and tags from scratch and routes each user-info key by prefix:
    // custom_tags keys become tag lists, custom_analytics keys become event dimensions, and user
    // keys become provider user fields. Keys with any other prefix are ignored. The result is
    // always pushed to providers.
    private void updateDimensionsFromUserInfo(Map<String, String> userInfo) {
        userAnalyticsDimensions = new HashMap<>();

        Map<String,String> customAnalytics = new HashMap<>();
        // Copies the stored tags so that auth-derived entries never leak into the customTags
        // field. A tag key present in both places ends up with the auth value.
        Map<String,List<String>> customTags = new HashMap<>(AnalyticsDispatcher.this.customTags);

        // Refresh tagging information from auth override if present
        for (String key : userInfo.keySet()) {
            // The full prefixed key is kept as the tag key; the prefix is not stripped.
            if (key.startsWith("http://schema.pugpig.com/custom_tags/")) {
                String thisTagList = userInfo.get(key);
                if (thisTagList == null) thisTagList = "";

                // Splits on commas and trims each part. For example "news, sport ,tech" becomes
                // ["news", "sport", "tech"]. Empty parts are kept in the list.
                String[] parts = thisTagList.split(",");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = parts[i].trim();
                }

                customTags.put(key, Arrays.asList(parts));
            } else if (key.startsWith("http://schema.pugpig.com/custom_analytics/")) {
                // These entries go into every event through eventDimensions. They do not reach
                // providers through setUserInfo.
                userAnalyticsDimensions.put(key, userInfo.get(key));
            } else if (key.startsWith("http://schema.pugpig.com/user/")) {
                // User fields travel only through setUserInfo. Non-aggregate providers see them
                // only while tracking is enabled, and aggregate providers see only the user id.
                customAnalytics.put(key, userInfo.get(key));
            }
        }

        // Called even when nothing matched, so providers always receive the current, possibly
        // empty, maps.
        setUserInfo(customAnalytics, customTags);
    }

    /**
     * Tell providers about a change in analytic auth (login) token
     */
    public void updateAnalyticsAuthToken() {

        // A null token is ignored and the previous token is kept. A token equal to the stored one
        // is not resent.
        String thirdPartyToken = App.getAuth().activeThirdPartyToken();
        if (thirdPartyToken != null && !authToken.equals(thirdPartyToken)) {
            authToken = thirdPartyToken;
            setAnalyticsAuthToken();
        }
    }

    // Forwards the stored token only while tracking is enabled, and aggregate providers get no
    // exemption here, unlike events. Only providers that implement AnalyticsAuthToken are called.
    public void setAnalyticsAuthToken() {
        if (isEnabled()) {
            for (AnalyticsProvider provider : providers) {
                if (provider instanceof AnalyticsAuthToken) {
                    ((AnalyticsAuthToken) provider).setAuthToken(authToken);
                }
            }
        }
    }

    /**
     * Adds an analytics provider.
     *
     * @param name     The name of the service
     * @param provider The class extending Analytics that wraps calls to the service
     */
    public void addProvider(String name, AnalyticsProvider provider) {
        addProvider(name, provider, null);
    }

    // A null allowlist leaves the provider unrestricted. The provider's enabled state is set
    // before it joins the list. Aggregate providers are left out of providerNames, so the
    // name-based lookups below cannot reach them.
    public void addProvider(String name, AnalyticsProvider provider, Set<String> allowedEvents) {
        if (allowedEvents != null) {
            providerAllowedEvents.put(provider, allowedEvents);
        }
        // The log name is fixed at registration. Re-registering the same instance overwrites it,
        // because the map is keyed by identity.
        providerLogNames.put(provider, provider.isAggregate ? (name + " (aggregate)") : name);

        // Default analytics tracking to restored enabled value, or app config
        // tracking default if nothing restored
        provider.setEnabled(enabled || provider.isAggregate);
        // Nothing is deduplicated. Adding the same instance twice makes it receive every event
        // twice.
        providers.add(provider);
        if (!provider.isAggregate) {
            providerNames.put(name, provider);
        }
    }

    /**
     * Specifies if basic consent is enabled for all analytics events and user information.
     *
     * @return true if a provider has been added via addProvider and analytics consent is enabled in the config.
     */
    public boolean isBasicConsentEnabled() {
        // True only when at least one provider has been added and consent is switched on in the
        // app config.
        return !providers.isEmpty() && App.getConfig().analyticsConsentEnabled;
    }

    // Produces the app version name followed by a fixed Bolt version, a revision and the build
    // number taken from the string resource, all in one bracketed string.
    public static String getAppVersion(Context context) {
        return String.format("%s (Android Bolt %s rev %s (%s))", App.getVersionName(), "5.6.0", "6613f0a8", context.getString(R.string.bitrise_build_number));
    }

    /**
     * Tracks an event with the given category, label as "custom dimensions" to the
     * analytics.
     *
     * @param action The event action
     * @param category the category of the event
     * @param dimensions A Map containing string keys and values to be sent to analytics
     */
    public void sendEvent(String action, String category, Map<String, String> dimensions) {
        // Convenience form that sends no label; the log line then prints "(null)".
        this.sendEvent(action, category, null, dimensions);
    }

    // Truth table: enabled and not suppressed means send; disabled or suppressed means no send
    // unless the provider is aggregate. Either way the allowlist, if present, must contain the
    // key. For example a suppressed action with an aggregate provider and allowlist {"BoltLogin"}
    // is sent only when the action is "BoltLogin".
    static boolean shouldSendEventToProvider(String eventKey, boolean enabled, boolean suppressed, boolean isAggregate, Set<String> allowedEvents) {
        // Suppressed events only if enabled...
        // Aggregate still gets suppressed events, but will check allowed events
        boolean shouldSend = (enabled && !suppressed) || isAggregate;

        // AND check this is allowed for this provider if they have an allowed list
        shouldSend = shouldSend && (allowedEvents == null || allowedEvents.contains(eventKey));

        return shouldSend;
    }

    static boolean shouldSendScreenToProvider(boolean enabled, boolean isAggregate, Set<String> allowedEvents) {
        // Screen views are never treated as suppressed, and the allowlist is checked against the
        // screen_view pseudo key instead of the screen name.
        return shouldSendEventToProvider(SCREEN_VIEW_ALLOWLIST_ENTRY, enabled, false, isAggregate, allowedEvents);
    }

    void sendEvent(String action, String category, String label, Map<String, String> dimensions) {
        // Version dimensions are added once, and every selected provider then receives this same
        // map instance.
        dimensions = VersionDimensions.addedTo(dimensions);

        // Suppression is decided by the action name alone, looked up in the config's filtered
        // event list.
        boolean isSuppressed = App.getConfig().filteredAnalyticsEvents.contains(action);
        boolean analyticsEnabled = isEnabled();

        List<String> allowlistRemovals = new ArrayList<>();

        // Providers are visited in registration order, and each one is judged separately.
        for (AnalyticsProvider provider : providers) {
            Set<String> allowedEvents = providerAllowedEvents.get(provider);
            if (shouldSendEventToProvider(action, analyticsEnabled, isSuppressed, provider.isAggregate, allowedEvents)) {
                provider.sendEvent(action, category, label, dimensions);
            } else if (shouldSendEventToProvider(action, analyticsEnabled, isSuppressed, provider.isAggregate, null)) {
                allowlistRemovals.add(providerLogNames.get(provider));
            }
        }

        // Every event is logged, including suppressed ones and ones no provider received, with a
        // trailer naming providers whose allowlist held it back.
        App.getLog().i("Analytics event: %s%s %s %s %s%s", isSuppressed ? "(suppressed) " : "", action, category, label != null ? label : "(null)", dimensions.toString(),
            !allowlistRemovals.isEmpty() ? " (withheld by allowed_events from: " + TextUtils.join(", ", allowlistRemovals) + ")" : "");
    }

    // set the current screen name
    private void setScreen(String screen, Map<String, String> dimensions, List<String> excludedProviders) {
        // TextUtils.equals treats two nulls as equal. A repeat returns before the push counter
        // runs, so only real screen changes are counted.
        if (TextUtils.equals(currentScreen, screen)) {
            return; // this screen is already set, ignore spurious screen change requests
        }

        // Version dimensions are added only after the repeat check, so dropped calls do no extra
        // work.
        dimensions = VersionDimensions.addedTo(dimensions);

        // Updated before any provider is called, so screenCategory already reflects the new screen
        // during the dispatch.
        currentScreen = screen;
        
        // Screens are counted even while tracking is disabled, because this runs before the
        // enabled flag is read.
        countScreenForPushRequest();

        boolean analyticsEnabled = isEnabled();

        List<String> allowlistRemovals = new ArrayList<>();

        for (AnalyticsProvider provider : providers) {
            // Exclusions match on the provider's simple class name, not the registration name. A
            // story can therefore skip every instance of one provider class.
            if (excludedProviders != null && excludedProviders.contains(provider.getClass().getSimpleName())) {
                continue;
            }

            Set<String> allowedEvents = providerAllowedEvents.get(provider);
            // Uses the screen-view rules, so aggregate providers get screens even when tracking is
            // off, subject to their allowlist.
            if (shouldSendScreenToProvider(analyticsEnabled, provider.isAggregate, allowedEvents)) {
                provider.setScreen(screen, dimensions);
            } else if (shouldSendScreenToProvider(analyticsEnabled, provider.isAggregate, null)) {
                allowlistRemovals.add(providerLogNames.get(provider));
            }
        }

        App.getLog().i("Analytics screen: %s %s%s", screen, dimensions.toString(),
                allowlistRemovals.isEmpty() ? "" : " (withheld by allowed_events from: " + TextUtils.join(", ", allowlistRemovals) + ")");
    }
    
    // After onboarding, ask for push permission once the user has visited three screens
    private void countScreenForPushRequest() {
        if (pushDispatcher == null) {
            return;
        }
        // Counting happens only while a BaseActivity is in the foreground, because the permission
        // request needs that activity.
        final BaseActivity activity = App.foregroundActivity() instanceof BaseActivity ? (BaseActivity)App.foregroundActivity() : null;
        if (activity != null) {
            UserDefaults userDefaults = new UserDefaults();
            // Screens seen before onboarding completes are not counted.
            if (userDefaults.boolForKey("BoltOnboardingCompleted")) {
                // The stored count grows by one on every counted screen. The prompt fires only
                // when the count reaches exactly 3, for example on the third screen after
                // onboarding; later screens push it past 3 and do not prompt again.
                int numberOfScreens = userDefaults.intForKey("BOLT-6931") + 1;
                userDefaults.setInt(numberOfScreens, "BOLT-6931");
                userDefaults.synchronize();
                
                if (numberOfScreens == 3) {
                    pushDispatcher.requestPermission(activity);
                }
            }
        }
    }

    // Hook for when provider registration is finished; it recomputes provider-supplied user
    // dimensions.
    public void providersLoaded() {
        refreshProviderUserInfo();
    }

    // set user info
    private void setUserInfo(Map<String, String> customAnalytics, Map<String, List<String>> customTags) {

        // Non-aggregate providers get this empty map while tracking is disabled. They still
        // receive the tags either way.
        Map<String, String> analyticsWhenDisabled = new HashMap<>();
        // Built lazily and only once, then shared by every aggregate provider. It carries just the
        // user id, and only when the id is non-empty.
        Map<String, String> aggregateAnalytics = null;

        for (AnalyticsProvider provider : providers) {
            if (provider.isAggregate) {
                if (aggregateAnalytics == null) {
                    aggregateAnalytics = new HashMap<>();
                    final String userId = customAnalytics.get("http://schema.pugpig.com/user/id");
                    if (!TextUtils.isEmpty(userId)) {
                        aggregateAnalytics.put("http://schema.pugpig.com/user/id", userId);
                    }
                }
                provider.setUserInfo(aggregateAnalytics, customTags);
            } else {
                // Reads the current enabled flag, which is why setEnabled recomputes user info
                // after a toggle.
                provider.setUserInfo(enabled ? customAnalytics : analyticsWhenDisabled, customTags);
            }
        }
        // The full user map and tags are logged regardless of what each provider was given.
        App.getLog().i("Analytics custom analytics:%s, custom tags:%s", customAnalytics.toString(), customTags.toString());
    }

    
    // Forwards scroll geometry to scroll-depth trackers. The check runs per provider, so disabled
    // tracking still reaches aggregate trackers.
    public void didScroll(Point size, Size scrollRange) {
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof AnalyticsScrollDepthTracking && (isEnabled() || provider.isAggregate)) {
                AnalyticsScrollDepthTracking tracker = (AnalyticsScrollDepthTracking)provider;
                tracker.didScroll(size, scrollRange);
            }
        }
    }

    // Offers the URI to each deep link handler in registration order. The first handler that
    // returns true wins, and false means no handler took it.
    public boolean openUri(Context context, Uri url) {
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof DeeplinkHandler) {
                DeeplinkHandler handler = (DeeplinkHandler) provider;
                boolean opened = handler.openUri(context, url);
                if (opened) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @Nullable
    public ViewGroup requestProviderView(Context context, String name, JSONObject payload) {
        // Lookup is by registration name. Aggregate providers and unknown names give null.
        final AnalyticsProvider provider = providerNames.get(name);
        if (provider instanceof ThirdPartyViewHandler) {
            ThirdPartyViewHandler viewHandler = (ThirdPartyViewHandler)provider;
            return viewHandler.requestProviderView(context, payload);
        }
        return null;
    }

    // The handler is applied to each direct child of the supplied view, not to the view itself. A
    // view that is not a ViewGroup, or a name without a view handler, makes this a no-op.
    public void hideProviderViewTitle(String name, View view, boolean shouldHide) {
        final AnalyticsProvider provider = providerNames.get(name);
        if (!(provider instanceof ThirdPartyViewHandler) || !(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup parent = (ViewGroup) view;
        ThirdPartyViewHandler viewHandler = (ThirdPartyViewHandler)provider;

        for (int i = 0; i < parent.getChildCount(); i++) {
            viewHandler.hideProviderViewTitle(parent.getChildAt(i), shouldHide);
        }
    }

    // Names of non-aggregate providers that can run script actions. The order follows HashMap
    // iteration and is not defined.
    public List<String> actionProviderNames() {
        List<String> names = new ArrayList<>();
        for (String name : providerNames.keySet()) {
            AnalyticsProvider provider = providerNames.get(name);
            if (provider instanceof ThirdPartyScriptActionHandler) {
                names.add(name);
            }
        }
        return names;
    }
    
    // Returns whatever the handler reports, or false when the name is not a script action handler.
    // The result callback may fire later, so the web view is held weakly to avoid keeping it
    // alive.
    public boolean runScriptAction(String name, JSONObject payload, WebView webView, String callbackName) {
        final AnalyticsProvider provider = providerNames.get(name);
        if (provider instanceof ThirdPartyScriptActionHandler) {

            // A weak reference lets a finished or destroyed web view be collected before the
            // provider reports back.
            final WeakReference<WebView> weakWebView = new WeakReference<>(webView);

            return ((ThirdPartyScriptActionHandler)provider).runScriptAction(payload, json -> postScriptResult(callbackName, weakWebView, json));
        }
        return false;
    }

    // Skips posting when there is no callback name or the web view is already gone. The
    // main-thread task checks the web view again, since it may vanish before the task runs.
    static void postScriptResult(String callbackName, WeakReference<WebView> weakWebView, String json) {

        if (!TextUtils.isEmpty(callbackName) && weakWebView.get() != null) {

            App.runOnMainThread(() -> {
                evaluateScript(weakWebView, callbackName, json);
            });
        }
    }

    static void evaluateScript(WeakReference<WebView> weakWebView, String callbackName, String json) {
        final WebView webView = weakWebView.get();
        // A web view with no parent has been detached from the screen, so it is skipped.
        if (webView != null && webView.getParent() != null) {
            // The callback is invoked with the JSON pasted in as its argument. For example
            // callbackName "done" and json {"ok":true} evaluate done({"ok":true}). The result of
            // the evaluation is ignored.
            webView.evaluateJavascript(String.format("%s(%s)", callbackName, json), null);
        }
    }


    // Returns the first non-null action view offered by a provider, trying providers in
    // registration order, or null when none supplies one.
    public View menuItemActionView(Context context, BoltConfig.CustomTab.ToolbarIcon.Type type, String color) {
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof ThirdPartyMenuItemActionViewProvider) {
                ThirdPartyMenuItemActionViewProvider handler = (ThirdPartyMenuItemActionViewProvider) provider;
                final View menuItemActionView = handler.menuItemActionView(context, type, color);
                if (menuItemActionView != null) {
                    return menuItemActionView;
                }
            }
        }
        return null;
    }

    // set the current screen name
    public void setScreen(String screen) {
        // Plain screen view with only the default dimensions and no provider exclusions.
        setScreen(screen, eventDimensions(null,null, null, null), null);
    }

    public void setScreen(String screen, Story story, Map<String,String>attributes) {
        // The story may name provider classes that should not receive this page view.
        setScreen(screen, eventDimensions(null, story, null, attributes), story != null ? story.getExcludePageviewFromProviders() : null);
    }

    public void setScreen(String screen, String url, Map<String,String>attributes) {
        // pugpigURL goes in first, so a caller attribute with the same key replaces it.
        Map<String,String> customData = Analytics.AnalyticsParamsMap.of("pugpigURL", url);
        if (attributes != null) {
            customData.putAll(attributes);
        }
        setScreen(screen, eventDimensions(null, null, null, customData), null);
    }

    // This overload carries feed, tab group and filter context, plus the story's provider
    // exclusions.
    public void setScreen(String screen, FeedReference feed, String method, Story story, String tabSetName, String selectedTabName) {
        setScreen(screen, eventDimensions(feed, null, story, null, null, tabSetName, selectedTabName), story != null ? story.getExcludePageviewFromProviders() : null);
    }

    /**
     * Record the fact that the user has tapped the "Do not track" switch, toggling state of analytics being
     * sent or not via setEnabled.
     *
     * @param newOnState The new state of the switch (true if it's now "on", false otherwise)
     */
    public void trackAnalyticsTrackingToggled(boolean newOnState) {
        // Goes through the normal send rules, so while tracking is off only aggregate providers
        // receive this toggle event.
        sendEvent("BoltTrackingToggled",  screenCategory(), "pugpigToggleState", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToggleState", stringFromBoolean(newOnState))));
    }

    public void trackConsentUpdated(BoltConfig.ConsentMode mode,
                                    ConsentProvider.Status consentStatus,
                                    boolean consentRejectedAny) {
        // Reports the tracking flag as it stands when this is called, next to the consent mode and
        // status names.
        sendEvent("BoltConsentUpdated", screenCategory(), "pugpigAnalyticsEnabled", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigConsentMode", mode.name(),
                "pugpigConsentStatus", consentStatus.name(),
                "pugpigConsentRejectedAny", stringFromBoolean(consentRejectedAny),
                "pugpigAnalyticsEnabled", stringFromBoolean(isEnabled()))));
    }

    /**
     * Call when the ArticleView scrolls, but new tracker is in use
     */
    public void trackScrollDepth(String scrollText, Story story) {
        // Category is fixed to "/ArticleView" rather than derived from the current screen.
        sendEvent("BoltScroll", "/ArticleView", "pugpigScrollDepth", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigScrollDepth", scrollText)));
    }

    public void trackSendJSONAnalyticsEvent(JSONObject jsonObject, Story story, String storyMethod, String selectedTab) {
        // Implemented in the Kotlin extension, which receives this dispatcher as its receiver.
        AnalyticsDispatcherExtKt.trackSendJSONAnalyticsEvent(this,jsonObject,story,storyMethod,selectedTab);
    }

    // The caller's category becomes the action, and so the suppression and allowlist key, while
    // eventName becomes the category.
    public void trackThirdPartyEvent(String category, String eventName, String label, Map<String, String> userInfo) {
        sendEvent(category, eventName, label, eventDimensions(null, null, null, userInfo));
    }

    public void trackExternalLinkOpened(String urlString, String eventName, Story story, Integer pageNumber, String storyMethod, String selectedTab) {
        // Uses the full eventDimensions form, so tab group and filter group are recorded alongside
        // the story.
        sendEvent("BoltExternalLinkOpened", eventName, "pugpigDestinationURL", eventDimensions(null, null, story, pageNumber, Analytics.AnalyticsParamsMap.of("pugpigDestinationURL", urlString), storyMethod, selectedTab));
    }

    public void trackEditionAutoArchived(String feedId) {
        // Category is fixed to "Internal" because this is not a user action on a screen.
        sendEvent("BoltEditionAutoArchived", "Internal", eventDimensions(feedId, null, null, null));
    }

    public void trackEditionDeleted(String feedId) {
        sendEvent("BoltEditionDeleted", screenCategory(), eventDimensions(feedId, null, null, null));
    }

    public void trackDownloadStarted(String feedId, DownloadMethod method, String offlineMethod) {
        // The enum constant name is sent, and the caller's offline method becomes the category.
        String triggerMethod = method.name();
        sendEvent("BoltDownloadStarted", offlineMethod, "pugpigTriggerMethod", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", triggerMethod)));
    }

    public void trackDownloadCompleted(String feedId,
                                       DownloadMethod method,
                                       long size,
                                       int pagesCount,
                                       int pagesDownloaded,
                                       int pagesNotChanged,
                                       String offlineMethod) {
        // Counts and size are sent as decimal strings. Not-changed assets are reported under the
        // NotModified key.
        sendEvent("BoltDownloadCompleted", offlineMethod, "pugpigTriggerMethod", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", method.name(),
                "pugpigDownloadSize", Long.toString(size),
                "pugpigDownloadAssetsCount", Integer.toString(pagesCount),
                "pugpigDownloadAssetsDownloaded", Integer.toString(pagesDownloaded),
                "pugpigDownloadAssetsNotModified", Integer.toString(pagesNotChanged))));
    }

    public void trackDownloadFailed(String feedId,
                                    DownloadMethod method,
                                    long size,
                                    int pagesCount,
                                    int pagesDownloaded,
                                    int pagesNotChanged,
                                    String offlineMethod,
                                    String error) {
        // Same dimensions as the completed event, plus the error text.
        sendEvent("BoltDownloadFailed", offlineMethod, "pugpigTriggerMethod", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", method.name(),
                "pugpigDownloadSize", Long.toString(size),
                "pugpigDownloadAssetsCount", Integer.toString(pagesCount),
                "pugpigDownloadAssetsDownloaded", Integer.toString(pagesDownloaded),
                "pugpigDownloadAssetsNotModified", Integer.toString(pagesNotChanged),
                "pugpigError", error)));
    }

    public void trackEditionDownloadCancelled(String feedId) {
        sendEvent("BoltEditionDownloadCancelled", screenCategory(), eventDimensions(feedId, null, null, null));
    }

    public void trackDeleteAllEditions() {
        sendEvent("BoltDeleteAllEditions", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackHotspotTapped(Story story, String url) {
        sendEvent("BoltHotspotTapped", screenCategory(), "pugpigHotspotURL", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigHotspotURL", url)));
    }

    public void trackShareOpened(String feedId, Story story, Integer pageNumber, String option) {
        sendEvent("BoltShareOpened", screenCategory(), "pugpigTriggerMethod", eventDimensions(feedId, story, pageNumber, Analytics.AnalyticsParamsMap.of("pugpigTriggerMethod", option)));
    }

    public void trackShare(String feedId, Story story, Integer pageNumber, String choice) {
        sendEvent("BoltShare", screenCategory(), "pugpigShareType", eventDimensions(feedId, story, pageNumber, Analytics.AnalyticsParamsMap.of("pugpigShareType", choice)));
    }

    public void trackSave(Story story, Integer pageNumber) {
        // Stories without a feed id are credited to the saved-stories feed id instead.
        String feedId = TextUtils.isEmpty(story.getFeedId()) ? StoryManager.getSavedFeedId() : story.getFeedId();
        sendEvent("BoltSave", screenCategory(), eventDimensions(feedId, story, pageNumber, null));
    }

    public void trackUnsave(Story story, Integer pageNumber) {
        // Uses the same fallback as trackSave, so both events name the same edition.
        String feedId = TextUtils.isEmpty(story.getFeedId()) ? StoryManager.getSavedFeedId() : story.getFeedId();
        sendEvent("BoltUnsave", screenCategory(), eventDimensions(feedId, story, pageNumber, null));
    }

    public void trackSinglePurchaseSelected(String productId, Story story) {
        sendEvent("BoltSinglePurchaseSelected", screenCategory(), "pugpigProductSKU", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigProductSKU", productId)));
    }

    public void trackSinglePurchase(String productId, String currency, double amount, String transactionID, String productSystem) {
        // The store provider, price, currency and transaction id travel as dimensions, with the
        // price as Double.toString text.
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigProductSKU", productId,
                "internalStoreProvider", productSystem,
                "internalPriceAmount", Double.toString(amount),
                "internalPriceCurrency", currency,
                "internalTransactionId", transactionID));
        sendEvent("BoltSinglePurchase", screenCategory(), "pugpigProductSKU", customData);
    }

    public void trackSubscriptionClicked() {
        // Every subscription modal event carries the modal version marker.
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionClicked", screenCategory(), customData);
    }

    public void trackSubscriptionChosen(String subscriptionID) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSubscriptionID", subscriptionID, "pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionChosen", screenCategory(), "pugpigSubscriptionID", customData);
    }

    public void trackSubscriptionDismissed() {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionDismissed", screenCategory(), customData);
    }

    public void trackSubscriptionPurchase(String productId, String currency, double amount, String transactionID, String productSystem) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSubscriptionID", productId,
                "internalStoreProvider", productSystem,
                "internalPriceAmount", Double.toString(amount),
                "internalPriceCurrency", currency,
                "internalTransactionId", transactionID,
                "pugpigModalVersion", "new_design"));
        sendEvent("BoltSubscriptionPurchase", screenCategory(), "pugpigSubscriptionID", customData);
    }

    public void trackSubscriptionLinkDisplayed() {
        // The current screen is captured when the event is sent, while the category stays fixed.
        sendEvent("BoltSubscriptionLinkDisplayed", "/Account/AppStorePurchases", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", currentScreen)));
    }

    public void trackSubscriptionLinkTapped(String linkName) {
        sendEvent("BoltSubscriptionLinkTapped", "/Account/AppStorePurchases", "pugpigSubscriptionLinkSource", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSubscriptionLinkSource", linkName, "pugpigScreenName", currentScreen)));
    }

    public void trackSubscriptionLinkDismissed() {
        sendEvent("BoltSubscriptionLinkDismissed", "/Account/AppStorePurchases", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", currentScreen)));
    }

    public void trackSubscriptionLinked(String errorMessage) {
        sendEvent("BoltSubscriptionLinked", "/Account/AppStorePurchases", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigError", errorMessage)));
    }

    public void trackPaywallActionTapped(Story story) {
        sendEvent("BoltPaywallActionTapped", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackMeteredDisplayShown(Story story, int meteredWatermark) {
        // The page number comes from the story's timeline position, passed explicitly so the
        // null-story case is handled.
        sendEvent("BoltMeterDisplayShown", screenCategory(), "pugpigLimitCount", eventDimensions(null, story, story != null ? story.indexInTimeline : null, Analytics.AnalyticsParamsMap.of("pugpigLimitCount", String.valueOf(meteredWatermark))));
    }

    public void trackMeterDisplayTapped(Story story) {
        sendEvent("BoltMeterDisplayTapped", screenCategory(), eventDimensions(null, story, story != null ? story.indexInTimeline : null, null));
    }

    public void trackPaywallDisplayed(Story story, String storyMethod, String selectedTab) {
        sendEvent("BoltPaywallDisplayed", screenCategory(), eventDimensions(null, null, story, null, null, storyMethod, selectedTab));
    }

    public void trackPaywallDismissed(Story story) {
        sendEvent("BoltPaywallDismissed", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackLoginSelected(Story story, String storyMethod) {
        sendEvent("BoltLoginSelected", screenCategory(), "pugpigSource", eventDimensions(null, story, null, Analytics.AnalyticsParamsMap.of("pugpigSource", storyMethod)));
    }

    public void trackSwipeForward(Story story) {
        if (story != null) {
            // A null story sends nothing. Otherwise the current category and the story's own URL
            // and feed id are used.
            trackSwipeForward(screenCategory(), story.getAbsoluteUrl(), story.getFeedId(), story, story.indexInTimeline);
        }
    }

    public void trackSwipeForward(String currentPageCategory, String nextPageURL, String feedId, Story story, Integer storyIndex) {
        sendEvent("BoltSwipeForward", currentPageCategory, "pugpigDestinationURL", eventDimensions(feedId, story, storyIndex, Analytics.AnalyticsParamsMap.of("pugpigDestinationURL", nextPageURL)));
    }

    public void trackSwipeBackward(Story story) {
        if (story != null) {
            trackSwipeBackward(screenCategory(), story.getAbsoluteUrl(), story.getFeedId(), story, story.indexInTimeline);
        }
    }

    public void trackSwipeBackward(String currentPageCategory, String nextPageURL, String feedId, Story story, Integer storyIndex) {
        sendEvent("BoltSwipeBackward", currentPageCategory, "pugpigDestinationURL", eventDimensions(feedId, story, storyIndex, Analytics.AnalyticsParamsMap.of("pugpigDestinationURL", nextPageURL)));
    }

    public void trackAlternateButtonTapped(Story story) {
        sendEvent("BoltPDFThumbnailTapped", screenCategory(), eventDimensions(null, story, null, null));
    }

    public void trackLogin() {
        sendEvent("BoltLogin", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackLoginFailed(AuthError error) {
        // Maps known auth error codes to names. For example -9 gives
        // "KGAuthErrorNoInternetConnection", and any code not listed leaves pugpigError null.
        final int errorCode = error.code();

        String analyticsError = null;
        switch(errorCode) {
            case AuthError.UNKNOWN:
                analyticsError = "KGAuthErrorUnknown";
                break;
            case AuthError.NETWORK:
                analyticsError = "KGAuthErrorNetworkFailure";
                break;
            case AuthError.EXPIRED:
                analyticsError = "KGAuthErrorSubscriptionExpired";
                break;
            case AuthError.SIGN_IN:
                analyticsError = "KGAuthErrorSignIn";
                break;
            case AuthError.NO_INTERNET:
                analyticsError = "KGAuthErrorNoInternetConnection";
                break;
        }

        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigError", analyticsError));
        sendEvent("BoltLoginFailed", screenCategory(), customData);
    }

    public void trackLoginDismissed() {
        sendEvent("BoltLoginDismissed", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackLogout() {
        sendEvent("BoltLogout", screenCategory(), eventDimensions(null, null, null, null));
    }

    public void trackScrubberOpen(String feedId) {
        sendEvent("BoltScrubberOpen", "Scrubber", eventDimensions(feedId, null, null, null));
    }

    public void trackScrubberClose(String feedId) {
        sendEvent("BoltScrubberClose", "Scrubber", eventDimensions(feedId, null, null, null));
    }

    public void trackScrubberItemSelected(Story story, int pageNumber) {
        // The number given is placed as the raw pugpigPageNumber attribute, but because it is also
        // passed as index, eventDimensions replaces it with index plus one when the story is
        // non-null.
        sendEvent("BoltScrubberItemSelected", "Scrubber", "pugpigPageNumber", eventDimensions(null, story, pageNumber, Analytics.AnalyticsParamsMap.of("pugpigPageNumber", String.valueOf(pageNumber))));
    }

    public void trackScrubberSectionSelected(String sectionName, String feedId) {
        // The section name goes in as an attribute. With no story, eventDimensions does not
        // overwrite pugpigSection.
        sendEvent("BoltScrubberSectionSelected", "Scrubber", "pugpigSection", eventDimensions(feedId, null, null, Analytics.AnalyticsParamsMap.of("pugpigSection", sectionName)));
    }

    public void trackOnboardingActionTapped(String screenName) {
        sendEvent("BoltOnboardingActionTapped", screenCategory(), "pugpigScreenName", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", screenName)));
    }

    public void trackOnboardingCompleted(String screenName) {
        sendEvent("BoltOnboardingCompleted", screenCategory(), "pugpigScreenName", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", screenName)));
    }

    public void trackOnboardingSkipped(String screenName) {
        sendEvent("BoltOnboardingSkipped", screenCategory(), "pugpigScreenName", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigScreenName", screenName)));
    }

    public void trackSplashScreenDisplayed() {
        sendEvent("BoltSplashScreenDisplayed", "App", eventDimensions(null, null, null, null));
    }

    public void trackStorefrontFilterTapped(String filterName, String storyMethod, String selectedTab) {
        sendEvent("BoltStorefrontFilterTapped", screenCategory(), "pugpigFilter", eventDimensions(null,null,
                null, null,
                Analytics.AnalyticsParamsMap.of("pugpigFilter", filterName), storyMethod, selectedTab));
    }

    public void trackTabBarTapped(String key) {
        sendEvent("BoltTabTapped", screenCategory(), "pugpigTabKey", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigTabKey", key)));
    }

    public void trackTimelinePickerTapped(String timelineName, String currentFeedId, String offlineMethod, String selectedFeedId, String storyMethod, String selectedTab) {
        Map<String, String> customData = Analytics.AnalyticsParamsMap.of("pugpigTimelineName", timelineName);
        // Starts from the current feed's dimensions, keyed under pugpigTimelineName plus edition
        // fields.
        customData.putAll(eventDimensions(null, currentFeedId, null, null, null, storyMethod, selectedTab));
        // The outer call adds the selected feed's edition fields on top. For example, if the
        // selected feed is unknown to the catalogue, only pugpigEditionID changes and the current
        // feed's title, cost and collection type remain.
        sendEvent("BoltTimelinePickerTapped", offlineMethod, "pugpigTimelineName", eventDimensions(null, selectedFeedId, null, null, customData, storyMethod, selectedTab));
    }

    public void trackSettingsItemSelected(String name, String pageName) {
        Map<String, String> customData = Analytics.AnalyticsParamsMap.of("pugpigItemSelected", name, "pugpigPageName", pageName);
        sendEvent("BoltSettingsSelected", screenCategory(), "pugpigItemSelected", eventDimensions(null, null, null, customData));
    }

    public void trackAudioPlay(MediaItem item, long duration, long trackDuration) {
        // Both elapsed and total seconds are included, because both durations are passed.
        sendEvent("BoltAudioPlay", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, trackDuration));
    }

    public void trackAudioStartedPlaying(MediaItem item, long duration, long trackDuration) {
        sendEvent("BoltAudioStartedPlaying", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, trackDuration));
    }

    public void trackAudioPause(MediaItem item, long duration, long trackDuration) {
        sendEvent("BoltAudioPause", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, trackDuration));
    }

    public void trackAudioSkipForward(MediaItem item, long duration, long trackDuration) {
        sendEvent("BoltAudioSkipForward", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, trackDuration));
    }

    public void trackAudioSkipBack(MediaItem item, long duration, long trackDuration) {
        sendEvent("BoltAudioSkipBack", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, trackDuration));
    }

    public void trackAudioSeekForward15(MediaItem item, long duration) {
        // A track duration of 0 still makes mediaDimensions add the total, taken from the item or
        // rounded from 0 ms to 0.
        sendEvent("BoltAudioSeekForward15", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, 0L));
    }

    public void trackAudioSeekBack15(MediaItem item, long duration) {
        sendEvent("BoltAudioSeekBack15", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, 0L));
    }

    public void trackAudioClear() {
        sendEvent("BoltAudioClear", "AudioPlayer", eventDimensions(null, null, null, null));
    }

    public void trackAudioOfflineToggle(boolean enabled) {
        sendEvent("BoltAudioOfflineToggle", "AudioPlayer", "pugpigToggleState", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigToggleState", stringFromBoolean(enabled))));
    }

    // called when track moves to next one
    public void trackAudioTrackComplete(MediaItem item, long duration) {
        // Elapsed and total are both given the same duration, marking the track as fully played.
        sendEvent("BoltAudioTrackComplete", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, duration, duration));
    }

    // called when audio page appears
    public void trackAudioPlayerAppear() {
        // Calls the private setScreen directly, so no provider exclusions apply and repeats of the
        // same screen are dropped.
        setScreen("/AudioPlayer", eventDimensions(null, null, null, null), null);
    }

    public void trackAudioPlayNext(MediaItem item, long duration) {
        // Passes null elapsed, so only the total seconds are recorded.
        sendEvent("BoltAudioPlayNext", "AudioPlayer", "pugpigTrackName", mediaDimensions(item, null, duration));
    }

    public void trackAudioAddToQueue(MediaItem item, int queueLength) {
        Map<String, String> dimensions = mediaDimensions(item);
        // Queue length is added after the media dimensions are built, so it overrides any key of
        // the same name.
        dimensions.put("pugpigQueuedTracks", String.valueOf(queueLength));
        sendEvent("BoltAudioAddToQueue", "AudioPlayer", "pugpigTrackName", dimensions);
    }

    public void trackAudioGoToQueue(MediaItem item, int queueLength) {
        Map<String, String> dimensions = mediaDimensions(item);
        dimensions.put("pugpigQueuedTracks", String.valueOf(queueLength));
        sendEvent("BoltAudioGoToQueue", "AudioPlayer", "pugpigTrackName", dimensions);
    }

    public void trackAudioSpeedChanged(float speed, @Nullable MediaItem track) {
        // With no track only the default dimensions are used, so no track name is sent.
        Map<String, String> dimensions = track == null ? eventDimensions(null, null, null, null) : mediaDimensions(track);
        dimensions.put("pugpigAudioSpeed", Float.toString(speed));
        sendEvent("BoltAudioSpeedChanged", "AudioPlayer", "pugpigAudioSpeed", dimensions);
    }

    public void trackAudioDismiss(String method) {
        sendEvent("BoltAudioDismiss", "AudioPlayer", "pugpigDismissMethod", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigDismissMethod", method)));
    }

    public void trackLiveAudioPlay(MediaItem track, String method) {
        Map<String, String> dimensions = liveAudioDimensions(track);
        dimensions.put("pugpigPlayTriggerSource", method);
        sendEvent("BoltLiveAudioPlay", "AudioPlayer", "pugpigLiveAudioChannel", dimensions);
    }

    public void trackLiveAudioStop(MediaItem track) {
        sendEvent("BoltLiveAudioStop", "AudioPlayer", "pugpigTrackName", liveAudioDimensions(track));
    }

    public void trackLiveAudioDismiss(MediaItem track, String method) {
        Map<String, String> dimensions = liveAudioDimensions(track);
        dimensions.put("pugpigDismissMethod", method);
        sendEvent("BoltLiveAudioDismiss", "AudioPlayer", "pugpigDismissMethod", dimensions);
    }

    private Map<String, String> liveAudioDimensions(MediaItem track) {
        Map<String, String> dimensions = mediaDimensions(track);
        // The item title is recorded as both the track name and the live channel.
        dimensions.put("pugpigLiveAudioChannel", MediaItemExtKt.getTitle(track));
        return dimensions;
    }

    public void trackAudioDownloadTapped(MediaItem item, long duration, String method) {
        // Records total seconds only, plus the trigger method.
        Map<String, String> dimensions = mediaDimensions(item, null, duration);
        dimensions.put("pugpigTriggerMethod", method);
        sendEvent("BoltAudioDownloadTapped", "AudioPlayer", "pugpigTrackName", dimensions);
    }

    public void trackTimelinePullToRefresh(FeedReference feed, String currentCategory, String selectedTab) {
        // Uses the full form so the feed reference and tab names reach the record.
        sendEvent("BoltTimelinePullToRefresh", screenCategory(), eventDimensions(feed, null, null, null,null, currentCategory, selectedTab));
    }

    public void trackToolbarIconTapped(String action) {
        sendEvent("BoltToolbarIconTapped", screenCategory(), "pugpigURL",  eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigURL", action)));
    }

    public void trackNotificationStatusChange(String state) {
        sendEvent("BoltNotificationStatusChange", "PushNotification", "pugpigNotificationStatus",  eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigNotificationStatus", state)));
    }

    public void trackNotificationOpen(String campaignId) {
        sendEvent("BoltNotificationOpen", "PushNotification", "pugpigCampaign", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigCampaign", campaignId)));
    }

    public void trackLaunchedWithURL(String url) {
        sendEvent("BoltLaunchedWithURL", "App", "pugpigURL", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigURL", url)));
    }

    public void trackTimelineSetChosen(String timelinesSetName) {
        Map<String, String> customData = eventDimensions(null, null, null, null);
        customData.put("pugpigCollectionSet", timelinesSetName);
        sendEvent("BoltTimelineSetChosen", screenCategory(), customData);
    }

    public void trackVoucherRedemptionSuccess(String voucherCode) {
        sendEvent("BoltVoucherRedemptionSuccess", screenCategory(), "pugpigVoucherCode", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigVoucherCode", voucherCode)));
    }

    public void trackVoucherRedemptionFail(String voucherCode) {
        sendEvent("BoltVoucherRedemptionFail", screenCategory(), "pugpigVoucherCode", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigVoucherCode", voucherCode)));
    }

    public void trackTextResize(double newTextScale) {
        sendEvent("BoltTextResize", screenCategory(), "pugpigTextSize", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigTextSize", Double.toString(newTextScale))));
    }

    public void trackDarkModeToggle() {
        // No attribute is passed. The label names pugpigAppearance, which eventDimensions always
        // fills from the current night-mode setting.
        sendEvent("BoltDarkModeToggle", screenCategory(), "pugpigAppearance", eventDimensions(null, null, null, null));
    }

    public void trackSpreadModeToggle(String newSpreadMode) {
        sendEvent("BoltSpreadModeToggle", screenCategory(), "pugpigSpreadMode", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigSpreadMode", newSpreadMode)));
    }

    public void trackAppFirstOpen() {
        sendEvent("BoltAppFirstOpen", "App", eventDimensions(null, null, null, null));
    }

    // Holds the last raw signals string. getAndSet makes the compare-and-store a single atomic
    // step.
    private final AtomicReference<String> lastBotSignals = new AtomicReference<>();

    public void trackBotSignals(String rawSignals) {
        if (rawSignals == null || rawSignals.isEmpty()) return;

        // getAndSet stores the new value and returns the old one. Sending the same string twice in
        // a row therefore reports only the first.
        boolean updated = !rawSignals.equals(lastBotSignals.getAndSet(rawSignals));
        if (!updated) return;

        Map<String,String> parts = new HashMap<>();
        // Splits on ";" and then at the first "=". For example "analyzed=1;name=a=b" gives
        // analyzed → "1" and name → "a=b". Parts with no "=" or starting with "=" are dropped, and
        // nothing is trimmed.
        for (String part : rawSignals.split(";")) {
            int eqIndex = part.indexOf('=');
            if (eqIndex > 0) {
                parts.put(part.substring(0, eqIndex), part.substring(eqIndex + 1));
            }
        }

        // Missing fields come through as null values. The raw string is always included.
        sendEvent("BoltBotSignals", "Internal", null, eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigBotAnalyzed", parts.get("analyzed"),
                "pugpigBotVerified", parts.get("verified"),
                "pugpigBotName", parts.get("name"),
                "pugpigBotCategory", parts.get("category"),
                "pugpigBotSignalsRaw", rawSignals
        )));
    }

    public void trackAppUpdated() {
        sendEvent("BoltAppUpdated", "App", eventDimensions(null, null, null, null));
    }

    public void trackRenewStarted() {
        sendEvent("BoltRenewStarted","Internal", eventDimensions(null, null, null, null));
    }

    public void trackRenewCompleted() {
        sendEvent("BoltRenewCompleted", "Internal", eventDimensions(null, null, null, null));
    }

    public void trackRenewFailed(String operation, String error) {
        // Builds the error text from both parts. For example "Renew" and "timeout" give
        // "RenewError: timeout".
        sendEvent("BoltRenewFailed", "Internal", "pugpigError", eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of("pugpigError", String.format("%sError: %s", operation, error))));
    }

    public void trackTooltipDisplayed(String tooltipId) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigTooltipID", tooltipId,
                "pugpigTooltipTitle", StringUtils.getNamedLocalisableString(String.format("tooltip_%s_title", tooltipId)),
                "pugpigScreenName", currentScreen));
        sendEvent("BoltTooltipDisplayed", screenCategory(), "pugpigTooltipID", customData);
    }

    public void trackTooltipDismissed(String tooltipId, boolean tappedInsideTooltip) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigTooltipID", tooltipId,
                "pugpigTooltipTitle", StringUtils.getNamedLocalisableString(String.format("tooltip_%s_title", tooltipId)),
                "pugpigDismissMethod", tappedInsideTooltip ? "tap_to_dismiss" : "tap_outside",
                "pugpigScreenName", currentScreen));
        sendEvent("BoltTooltipDismissed", screenCategory(), "pugpigTooltipID", customData);
    }

    public void trackToastDisplayed(String toastType) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigToastType", toastType,
                "pugpigScreenName", currentScreen));
        sendEvent("BoltToastDisplayed", "App", "pugpigToastType", customData);
    }

    public void trackToastDismissed(String toastType, boolean tappedToDismiss) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigToastType", toastType,
                "pugpigDismissMethod", tappedToDismiss ? "tap_to_dismiss" : "auto",
                "pugpigScreenName", currentScreen));
        sendEvent("BoltToastDismissed", "App", "pugpigToastType", customData);
    }

    public void trackToastInteracted(String toastType) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigToastType", toastType,
                "pugpigScreenName", currentScreen));
        sendEvent("BoltToastInteracted", "App", "pugpigToastType", customData);
    }

    public void trackDiagnoticCacheEmpty(long size, int fileCount, int directoryCount) {
        Map<String, String> customData = eventDimensions(null, null, null, Analytics.AnalyticsParamsMap.of(
                "pugpigCacheSize", String.valueOf(size),
                "pugpigCacheFileCount", String.valueOf(fileCount),
                "pugpigCacheDirCount", String.valueOf(directoryCount)));
        sendEvent("BoltDiagnosticCacheEmpty", "Internal", customData);
    }

    // Collapses detailed screen paths into a category. "/ArticleView" matches anywhere in the
    // name, so "/Feed/ArticleView/12" gives "/ArticleView", while the other prefixes must start
    // the name. Any other screen is returned unchanged.
    public String screenCategory() {
        if (currentScreen == null) return "";
        if (currentScreen.contains("/ArticleView")) return "/ArticleView";
        if (currentScreen.startsWith("/Onboarding")) return "/Onboarding";
        if (currentScreen.startsWith("/Account/AppStorePurchases")) return "/Account/AppStorePurchases";
        if (currentScreen.startsWith("/Account/Subscribe")) return "/Account/Subscribe";
        return currentScreen;
    }

    // Copies top-level JSON keys whose string form is non-empty. optString turns non-string values
    // into their text form, and a null object gives an empty map.
    static Map<String, String> dimensionsFromJSONObject(JSONObject jsonObject) {
        Map<String, String> dimensions = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    dimensions.put(key, value);
                }
            }
        }
        return dimensions;
    }

    private Map<String, String> mediaDimensions(MediaItem track) {
        return mediaDimensions(track, null, null);
    }

    // Builds audio dimensions from the story attached to the item. Total seconds come from the
    // item when it is known; when the item reports -1 the track duration is used, so 125400 ms
    // gives 125. Other negatives give "NaN". Elapsed ms is rounded, so 61500 gives 62, and an
    // unset value gives 0.
    private Map<String, String> mediaDimensions(MediaItem track, Long duration, Long trackDuration) {
        final Story story = MediaItemExtKt.getStory(track);
        // Copied into a new HashMap so callers can add keys without touching the map
        // eventDimensions returned.
        Map<String, String> data = new HashMap<>(eventDimensions(null, story, story != null ? story.indexInTimeline : null, null));
        if (trackDuration != null) {
            long totalSeconds = MediaItemExtKt.getDuration(track);
            if (totalSeconds == -1) {
                totalSeconds = Math.round(trackDuration / 1000.0);
            }
            data.put("pugpigAudioTotalSeconds", totalSeconds >= 0 ? String.valueOf(totalSeconds) : "NaN");
        }
        if (duration != null) {
            data.put("pugpigAudioElapsedSeconds", String.valueOf(TimeUtils.isUnset(duration) ? 0L : Math.round(duration / 1000.0)));
        }
        data.put("pugpigTrackName", MediaItemExtKt.getTitle(track));
        final String audioSource = MediaItemExtKt.getAudioSource(track);
        if (audioSource != null) {
            data.put("pugpigAudioSource", audioSource);
        }
        final String audioType = MediaItemExtKt.getAudioType(track);
        if (audioType != null) {
            data.put("pugpigAudioType", audioType);
        }
        return data;
    }

    // Short form with no feed reference, tab group or filter group.
    private Map<String, String> eventDimensions(String feedId, Story story, Integer index, Map<String,String> attributes) {
        return eventDimensions(null, feedId, story, index, attributes, null, null);
    }

    // Layers the record in a fixed order: user dimensions, then caller attributes, then app and
    // device fields, then feed and story fields. A later layer wins, so a caller's
    // pugpigCollectionSet attribute is overwritten here. trackTimelineSetChosen adds its value
    // after this call for that reason.
    Map<String,String> eventDimensions(FeedReference feed, String feedId, Story story, Integer index, Map<String, String> attributes, String tabGroup, String selectedTab) {
        Map<String,String> record = new HashMap<>(userAnalyticsDimensions);

        if (attributes != null) {
            record.putAll(attributes);
        }

        Set<String> timelineSets = App.getTimelineSets();

        // The first element of the timeline set is used, or "Default" when it is empty. Which
        // element comes first depends on the set's iteration order.
        record.put("pugpigCollectionSet", timelineSets.stream().findFirst().orElse("Default"));

        record.put("pugpigOrientation", App.getDevice().getOrientationState().toString());
        record.put("pugpigAppearance", stringFromNightMode(App.userDarkmodeSetting()));
        record.put("pugpigConnectivity", App.getDevice().getConnectivityState().toString());
        record.put("pugpigSubscriberStatus", App.getAuth().subscriberStatus().name());
        // Only the exact string "true" counts as having purchases; any other value or a missing
        // key gives "NO".
        String hasPurchases = App.getAuth().userInfo().get("http://schema.pugpig.com/googleplay_has_single_purchases");
        record.put("pugpigHasSingleIssuePurchases", stringFromBoolean("true".equals(hasPurchases)));
        record.put("pugpigNotificationsAllowedStatus", App.getActiveNotificationState());

        final BoltPropertiesCache propertiesCache = App.getBoltPropertiesCache();
        // Experiment fields are added only when the properties cache has a current value.
        final BoltProperties properties = propertiesCache != null ? propertiesCache.getState().getValue() : null;
        if (properties != null) {
            // Falls back to the base config version when the active bundle's version is 0.
            final int bundleVersion = BoltBundle.activeBundle.version != 0 ? BoltBundle.activeBundle.version : App.getBaseConfigVersion();
            final Pair<String,String> experiment = BoltPropertiesKt.experimentNameAndBucket(properties, bundleVersion);
            if (experiment != null) {
                record.put("pugpigExperimentName", experiment.getFirst());
                record.put("pugpigExperimentVariantName", experiment.getSecond());
            }
        }

        // The edition id is chosen in priority order: the explicit id, then the story's feed id,
        // then the feed reference's identifier.
        if (feedId == null && story != null) {
            feedId = story.getFeedId();
        }
        if (feedId == null && feed != null) {
            feedId = feed.identifier;
        }

        if (feed == null && feedId != null) {
            // use a safe synchronous call that may give null data - the feed may be unknown at the time we are gathering its dimensions
            feed = App.getCatalogFeed().getFeedByFeedIdSynchronously(feedId);
        }
        // A known feed supplies its title, cost, collection type and the resolved id. An unknown
        // feed still records a non-empty id on its own.
        if (feed != null) {
            record.put("pugpigEditionName", feed.title);
            record.put("pugpigEditionCost", feed.cost);
            record.put("pugpigEditionID", feedId);
            record.put("pugpigCollectionType", feed.collectionType);
        } else if (!TextUtils.isEmpty(feedId)) {
            record.put("pugpigEditionID", feedId);
        }

        if (!TextUtils.isEmpty(tabGroup)) {
            record.put("pugpigTabGroup", tabGroup);
        }

        if (!TextUtils.isEmpty(selectedTab)) {
            record.put("pugpigFilterGroup", selectedTab);
        }

        if (story != null) {
            record.put("pugpigPageType", story.getType());
            // An explicit index wins over the story's timeline position.
            if (index == null) {
                index = story.indexInTimeline;
            }
            if (index != null) {
                // Converts the zero-based index to a one-based page number, so index 0 is sent as
                // "1".
                record.put("pugpigPageNumber", Integer.valueOf(index + 1).toString());
            }

            // Story fields are passed through safeString, so a missing value is sent as an empty
            // string rather than null.
            record.put("pugpigPageName", safeString(story.getTitle()));
            record.put("pugpigSection", safeString(story.getSection()));
            record.put("pugpigAuthor", safeString(story.getAuthor()));
            record.put("pugpigID", safeString(story.getId()));
            record.put("pugpigURL", safeString(story.getAbsoluteUrl()));

            // Protected stories count as Paid even in a sample feed. Sample applies only to
            // unprotected stories whose feed cost reads "sample" in any case, and everything else
            // is Free.
            Analytics.Cost storyCost = Analytics.Cost.Free;
            if (story.isProtected()) {
                storyCost = Analytics.Cost.Paid;
            } else if (feed != null && feed.cost.equalsIgnoreCase("sample")) {
                storyCost = Analytics.Cost.Sample;
            }
            record.put("pugpigStoryCost", storyCost.name());

            // Story-level custom analytics are added last under the custom_analytics prefix, so
            // they override user and caller values that use the same key.
            for (Map.Entry<String,String> entry : story.getCustomAnalytics().entrySet()) {
                record.put("http://schema.pugpig.com/custom_analytics/" + entry.getKey(), safeString(entry.getValue()));
            }
        }

        return record;
    }

    // Follow-system mode reports the system's current choice, for example "System-Dark". Any
    // unlisted mode is treated as Light.
    private static String stringFromNightMode(@AppCompatDelegate.NightMode int mode) {
        switch (mode) {
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                return "System-" + (AppUtils.isAppInDarkmode() ? "Dark" : "Light");
            case AppCompatDelegate.MODE_NIGHT_YES:
                return "Dark";
            case AppCompatDelegate.MODE_NIGHT_NO:
            default:
                return "Light";
        }
    }

    // Booleans are sent as "YES" or "NO" throughout the analytics payloads.
    private static String stringFromBoolean(boolean value) {
        return (value ? "YES" : "NO");
    }

    /**
     * Utility for safely turning object values into strings
     *
     * @param obj The object to parse for a string value
     * @return The string value of the object
     */
    private static String safeString(Object obj) {
        // Strings are returned as they are, other objects via toString, and null as an empty
        // string.
        if (obj instanceof String) {
            return (String)obj;
        } else if (obj != null) {
            return obj.toString();
        }
        return "";
    }

    // Does nothing when the value is unchanged. Otherwise it updates providers, keeping aggregate
    // ones enabled, persists the choice, and re-sends user info so non-aggregate providers get
    // either the real user fields or the empty map.
    public void setEnabled(boolean enable) {
        if (this.enabled != enable) {
            this.enabled = enable;

            for (AnalyticsProvider provider : providers) {
                provider.setEnabled(enable || provider.isAggregate);
            }

            UserDefaults userDefaults = new UserDefaults();
            userDefaults.setBool(enable, ANALYTICS_TRACKING_ENABLED);
            userDefaults.synchronize();
            // Skipped when user info has never been loaded; the next refresh then applies the new
            // flag.
            if (userInfo != null) {
                updateDimensionsFromUserInfo(userInfo);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
