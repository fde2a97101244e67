/*
 * Loads the bundle's config.json into a single object whose constructor parses, checks and stores
 * every section, throwing IllegalArgumentException as soon as any required part is missing or
 * malformed. The constructor first reads the analytics module list and the core keys: live domain,
 * version and the derived config base URL. It then calls the private load methods in a fixed
 * order, because later sections depend on earlier ones, such as relative URLs, alias domains and
 * excluded push tags. The many nested classes are value holders for tabs, auth providers, stores,
 * timeline sets, paywall rules and analytics provider settings. Once built, the public lookup
 * methods answer questions about URLs, tabs, font sizes and settings entries.
 */
package com.altero.pugpigbolt.domain;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.altero.pugpig.net.auth.ImplicitFlowWithRenewableAccessTokenWebLoginProvider;
import com.altero.pugpig.net.auth.KGOAuth2PKCELoginProvider;
import com.altero.pugpig.net.auth.LoginProvider;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.analytics.ExcludedPushTags;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.DateComponents;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.TimeUtils;

import java.net.URL;
import java.time.Period;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing happens only in the constructor, so a BoltConfig that exists has passed every check
 * below; nothing re-reads the JSON after construction except callers using the public json field.
 */
public class BoltConfig {

    public static final String ALLOWED_EVENTS_KEY = "allowed_events";

    /**
     * Events in this set are filtered from analytics by default; loadAnalyticsSettings copies it
     * into filteredAnalyticsEvents on every load, and analytics_settings/optional_events can take
     * names back out of that copy.
     */
    public static final Set<String> defaultExcludedAnalytics = new HashSet<>(Set.of("BoltSplashScreenDisplayed"));

    public enum LockingLevel {
        none, phoneOnly
    }

    public enum ConsentMode {
        standard, strict
    }

    public enum AuthConfigParamType {
        text, password, email, unknown;
        /**
         * Matches the exact lower-case strings only; any other non-null value gives unknown
         * instead of throwing. A null value would throw NullPointerException, because Java's
         * switch on a String does so.
         */
        static AuthConfigParamType fromString(String value) {
            switch (value) {
                case "text": return text;
                case "password": return password;
                case "email": return email;
            }
            return unknown;
        }
    }

    public enum TabType {
        unknown, timeline, saved_timeline, settings, webview, unmanaged_webview, clips, storefront, following;
        /**
         * The config string "custom_webview" maps to the webview constant, so enum names and
         * config strings are not always the same. Unknown or unrecognised strings give unknown,
         * which loadTabs uses to drop the tab without failing.
         */
        static TabType fromString(String value) {
            switch (value) {
                case "timeline": return timeline;
                case "saved_timeline": return saved_timeline;
                case "settings": return settings;
                case "custom_webview": return webview;
                case "unmanaged_webview": return unmanaged_webview;
                case "clips": return clips;
                case "storefront": return storefront;
                case "following": return following;
            }
            return unknown;
        }
    }

    public static class ScrollDepthBucket {
        public float percentage;
        public String label;

        /**
         * Both keys are required and a missing one throws JSONException, which
         * loadScrollDepthTracking turns into an IllegalArgumentException naming the bucket index.
         * The double percentage is narrowed to float here.
         */
        ScrollDepthBucket(JSONObject json) throws JSONException {
            percentage = (float) json.getDouble("percentage");
            label = json.getString("label");
        }
    }

    /**
     * Holds one entry of custom_tabs. The name is both the lookup key used by tab() and the part
     * substituted into the localisable URL name in getUrl().
     */
    public static class CustomTab {

        public static class ToolbarIcon {
            public enum Type {url, viafoura_notification_bell}
            public final String name;
            public final Type type;
            public final String tooltip;
            public ToolbarIcon(String _name, String _type, String _tooltip) {
                name = _name;
                // Type.valueOf throws IllegalArgumentException for any type string other than the
                // two enum names, so a bad button type makes the whole config fail to load.
                type = Type.valueOf(_type);
                tooltip = _tooltip;
            }
        }

        public String name;
        public TabType type;
        public final boolean hidden;
        public String tooltipId;
        public boolean toolbarHidden;
        public JSONObject parameters;
        public ArrayList<ToolbarIcon> toolbarIcons = new ArrayList<>();
        /**
         * A fresh view id is generated for every CustomTab instance, so ids differ between config
         * loads even when the tab name and type are the same.
         */
        public int id = View.generateViewId();

        private CustomTab(String _name, TabType _type, boolean _hidden, boolean _toolbarHidden, String _tooltipId, JSONObject _parameters, JSONArray _buttons) {
            name = _name;
            type = _type;
            hidden = _hidden;
            tooltipId = _tooltipId;
            toolbarHidden = _toolbarHidden;
            // A missing parameters object becomes an empty JSONObject, so callers such as
            // hasSettingsItem can read tab.parameters without a null check.
            parameters = (_parameters != null) ? _parameters : new JSONObject();

            if (_buttons != null) {
                for (int i = 0; i < _buttons.length(); i += 1) {
                    // Buttons missing a name or type are skipped rather than rejected. A button
                    // array entry that is not an object makes optJSONObject return null.
                    JSONObject button = _buttons.optJSONObject(i);
                    if (button == null) {
                        continue;
                    }
                    String buttonName = button.optString("name");
                    String buttonType = button.optString("type");
                    String buttonTooltip = button.optString("tooltip");
                    if (!TextUtils.isEmpty(buttonName) && !TextUtils.isEmpty(buttonType)) {
                        toolbarIcons.add(new ToolbarIcon(buttonName, buttonType, buttonTooltip));
                    }
                }
            }
        }

        public String getUrl() {
            // The URL is not stored in the config; it is looked up on every call from the active
            // bundle under the name "custom_tab_<name>_url". A tab named "news" reads
            // "custom_tab_news_url".
            return BoltBundle.activeBundle.getNamedLocalisableUrl(String.format("custom_tab_%s_url", name));
        }
    }

    public static class SettingsConfig {
        public final String key;
        public final String url;

        SettingsConfig(String _key, String _url) {
            key = _key;
            url = _url;
        }
    }

    /**
     * Common base for the auth provider kinds. The key is the provider's configured name and is
     * what getAuthConfigForKey and the required_auth check compare against.
     */
    public abstract static class AuthConfig {
        public final String key;
        public String type;
        public final URL url;
        public final boolean allowRegistration;

        AuthConfig(String _key, String _type, URL _url, boolean _allowRegistration) {
            key = _key;
            type = _type;
            url = _url;
            allowRegistration = _allowRegistration;
        }

        public abstract LoginProvider getLoginProvider();
    }

    public static class PugpigAuthConfig extends AuthConfig {
        /**
         * Holds the login form fields as a flat list of name/type pairs built by
         * authParamsFromJsonArray: even indexes are field names, odd indexes are their type
         * strings.
         */
        public final ArrayList<String> params;
        public final boolean showHelpLink;
        public final boolean showForgottenPasswordLink;

        PugpigAuthConfig(String _key, String _type, URL _url, ArrayList<String> _params, boolean _showHelpLink, boolean _showForgottenPasswordLink, boolean _allowRegistration) {
            super(_key, _type, _url, _allowRegistration);
            params = _params;
            showHelpLink = _showHelpLink;
            showForgottenPasswordLink = _showForgottenPasswordLink;
        }

        public String nameForParameter(int i) {
            // Parameter i lives at index 2*i. With params ["user","email","pass","password"],
            // nameForParameter(1) returns "pass" and typeForParameter(1) returns password.
            return params.get(2 * i);
        }

        public AuthConfigParamType typeForParameter(int i) {
            return AuthConfigParamType.fromString(params.get(2 * i + 1));
        }

        public int numberOfParameters() {
            // Integer division of the flat pair list; four entries give two parameters.
            // authParamsFromJsonArray always adds in pairs, so the size is even.
            return params.size() / 2;
        }

        /**
         * This kind of provider returns null here, so callers must handle a null LoginProvider for
         * it; only the web-based kinds build a provider object.
         */
        @Override
        public LoginProvider getLoginProvider() {
            return null;
        }
    }

    public static class WebAuthConfig extends AuthConfig {
        public final URL registerURL;
        public final URL requiredAuthURL;
        public final URL signInURL;
        public final String callbackScheme;
        public final String callbackHost;
        public final String callbackPath;
        public final String callbackParamName;

        WebAuthConfig(String _key, String _type, URL _url, URL _requiredAuthURL, URL _registerURL, URL _signInURL, String _callbackScheme, String _callbackHost, String _callbackPath,
                      String _callbackParamName, boolean _allowRegistration) {
            // registerURL is null for the implicit-flow kind, because loadAuthProviders passes
            // null; only the PKCE kind reads a register_url.
            super(_key, _type, _url, _allowRegistration);
            requiredAuthURL = _requiredAuthURL;
            registerURL = _registerURL;
            signInURL = _signInURL;
            callbackScheme = _callbackScheme;
            callbackHost = _callbackHost;
            callbackPath = _callbackPath;
            callbackParamName = _callbackParamName;
        }

        /**
         * Each call builds a new provider object that takes this config, so provider state is not
         * kept on the config itself.
         */
        @Override
        public LoginProvider getLoginProvider() {
            return new ImplicitFlowWithRenewableAccessTokenWebLoginProvider(this);
        }
    }

    public static class PKCEAuthConfig extends WebAuthConfig {
        public final URL tokenExchangeEndpoint;
        public final Map<String, String> tokenExchangePostParams;

        PKCEAuthConfig(String _key, String _type, URL _url, URL _requiredAuthURL, URL _registerURL, URL _signInURL, String _callbackScheme, String _callbackHost, String _callbackPath,
                       URL _tokenExchangeEndpoint, boolean _allowRegistration, Map<String, String> _tokenExchangePostParams) {
            // The callback parameter name is fixed to "code" for this kind rather than read from
            // config. That is why loadAuthProviders does not require callback_param_name for PKCE
            // entries.
            super(_key, _type, _url, _requiredAuthURL, _registerURL, _signInURL, _callbackScheme, _callbackHost, _callbackPath, "code", _allowRegistration);

            tokenExchangeEndpoint = _tokenExchangeEndpoint;
            tokenExchangePostParams = _tokenExchangePostParams;
        }

        /**
         * Each call returns a new PKCE login provider built from this config.
         */
        @Override
        public LoginProvider getLoginProvider() {
            return new KGOAuth2PKCELoginProvider(this);
        }
    }

    public static class AppIdentifiersConfig {
        public final String publication_code;
        public final String publication_name;
        public final String account_code;
        public final String account_name;
        public final String publication_external_id;
        public final String account_external_id;
        public final String app_name;

        /**
         * All seven identifier keys are required. A JSONException from any getString is rethrown
         * as IllegalArgumentException, so the BoltConfig constructor fails with one exception
         * type.
         */
        public AppIdentifiersConfig(JSONObject json) throws IllegalArgumentException {
            if (json == null) {
                throw new IllegalArgumentException("Missing application identifiers:");
            }
            try {
                publication_code = json.getString("publication_code");
                publication_name = json.getString("publication_name");
                account_code = json.getString("account_code");
                account_name = json.getString("account_name");
                publication_external_id = json.getString("publication_external_id");
                account_external_id = json.getString("account_external_id");
                app_name = json.getString("app_name");
            } catch (JSONException e) {
                throw new IllegalArgumentException("Malformed application identifiers: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Holds the levels parsed by loadSubscriptions plus the level chosen as initial. That level is
     * the one named by initial_subscription_level, or the first level when the name matches none.
     */
    public static class SubscriptionLevelGroup {
        public final SubscriptionLevel initialLevel;
        public final ArrayList<SubscriptionLevel> subscriptionLevels;

        private SubscriptionLevelGroup(SubscriptionLevel initialLevel, ArrayList<SubscriptionLevel> subscriptionLevels) {
            this.initialLevel = initialLevel;
            this.subscriptionLevels = subscriptionLevels;
        }
    }

    /**
     * The subs list holds store product ids for Amazon levels and "<subscriptionId>/<basePlanId>"
     * strings for Google levels. loadSubscriptions guarantees that no sub appears in two levels of
     * the same group.
     */
    public static class SubscriptionLevel {
        public final String name;
        public final ArrayList<String> grantedFeatures;
        public final ArrayList<String> subs;
        private SubscriptionLevel(String name, ArrayList<String> grantedFeatures, ArrayList<String> subs) {
            this.name = name;
            this.grantedFeatures = grantedFeatures;
            this.subs = subs;
        }
    }

    /**
     * Linear search in config order; the first screen whose name equals id wins, and null means no
     * help screen has that name.
     */
    public HelpScreen helpScreen(String id) {
        for (HelpScreen hs : helpScreens) {
            if (hs.name.equals(id))
                return hs;
        }
        return null;
    }

    /**
     * conditions holds the auth states from loadConditions; an absent conditions array yields
     * every VagueAuthState value.
     */
    public static class HelpScreen {
        public enum Type {help_screen, timeline_select}
        public final String name;
        public final Type type;
        public final boolean hasAction;
        public final boolean hasSkip;
        public final Set<Auth.VagueAuthState> conditions;

        HelpScreen(String _name, Type _type, boolean _hasAction, boolean _hasSkip, HashSet<Auth.VagueAuthState> _conditions) {
            name = _name;
            type = _type;
            hasAction = _hasAction;
            hasSkip = _hasSkip;
            conditions = _conditions;
        }
    }

    /**
     * The constructor does not check that defaultOption is in options; loadAutoArchivePeriods does
     * that before building one.
     */
    public static class AutoArchiveConfig {
        public final TemporalAmount defaultOption;
        public final ArrayList<TemporalAmount> options;

        public AutoArchiveConfig(TemporalAmount _defaultOption, ArrayList<TemporalAmount> _options) throws IllegalArgumentException {
            defaultOption = _defaultOption;
            options = _options;
        }
    }

    /**
     * Each provider field stays null unless the matching key appears in the analytics object and
     * its config parses. Callers test for null to learn whether a provider is configured.
     */
    public static class ThirdPartyIntegrationProvidersConfig {
        public enum Key {
            AnalyticsAdobe,
            AnalyticsAlchemer,
            AnalyticsAmplitude,
            AnalyticsEdge,
            AnalyticsAppsFlyer,
            AnalyticsBlueconic,
            AnalyticsBraze,
            AnalyticsChartbeat,
            Chromecast,
            AnalyticsComScore,
            AnalyticsCustomerIO,
            AnalyticsDotmetrics,
            AnalyticsFacebook,
            AnalyticsFirebase,
            AnalyticsGoogleTagManager,
            AnalyticsGemius,
            AnalyticsMarfeel,
            AnalyticsMarigold,
            AnalyticsMatomo,
            AnalyticsMedia24,
            AnalyticsMixPanel,
            AnalyticsNielsen,
            AnalyticsNineADC,
            AnalyticsOmniture,
            AnalyticsOneSignal,
            AnalyticsClarity,
            AnalyticsCleverPush,
            AnalyticsOneTrust,
            AnalyticsPermutive,
            AnalyticsPushly,
            AnalyticsRTA,
            AnalyticsSegment,
            AnalyticsSnowplow,
            AnalyticsTealium,
            AnalyticsUrbanAirship,
            ConsentDidomi,
            ConsentIubenda,
            ConsentSourcepoint,
            GoogleUMP,
            Viafoura
        }

        public AdobeConfig adobe = null;
        public AlchemerConfig alchemer = null;
        public AmplitudeConfig amplitude = null;
        public AnalyticsEdgeConfig analyticsEdge = null;
        public AppsFlyerConfig appsFlyer = null;
        public BlueconicConfig blueconic = null;
        public BrazeConfig braze = null;
        public ChartbeatConfig chartbeat = null;
        public ThirdPartyAnalyticsConfig chromecast = null;
        public ComScoreConfig comScore = null;
        public CustomerIOConfig customerIO = null;
        public DotmetricsConfig dotmetrics = null;
        public FacebookConfig facebook = null;
        public ThirdPartyAnalyticsConfig firebase = null;
        public GTMConfig googleTagManager = null;
        public GemiusConfig gemius = null;
        public MarfeelConfig marfeel = null;
        public MarigoldConfig marigold = null;
        public MatomoConfig matomo = null;
        public Media24Config media24 = null;
        public MixPanelConfig mixpanel = null;
        public NielsenConfig nielsen = null;
        public NineADCConfig nineADC = null;
        public OmnitureConfig omniture = null;
        public OneSignalConfig oneSignal = null;
        public ClarityConfig clarity = null;
        public CleverPushConfig cleverPush = null;
        public OneTrustConfig oneTrust = null;
        public PermutiveConfig permutive = null;
        public PushlyConfig pushly = null;
        public RTAConfig rta = null;
        public SegmentConfig segment = null;
        public SnowplowConfig snowplow = null;
        public TealiumConfig tealium = null;
        public UrbanAirshipConfig urbanAirship = null;
        public DidomiConfig didomi = null;
        public IubendaConfig iubenda = null;
        public SourcepointConfig sourcepoint = null;
        public ThirdPartyAnalyticsConfig googleUMP = null;
        public ViafouraConfig viafoura = null;

        /**
         * Maps a provider key string to its allowed event names. A key is present only when that
         * provider's JSON had an allowed_events entry, and an empty set means no events are
         * forwarded.
         */
        public final Map<String, Set<String>> allowedEvents = new HashMap<String, Set<String>>();
    }

    public abstract static class ThirdPartyAnalyticsConfig {
        /**
         * Every provider config requires a non-null JSON object; subclasses then read their own
         * keys and throw JSONException or IllegalArgumentException, which loadAnalyticsConfig
         * catches.
         */
        public ThirdPartyAnalyticsConfig(JSONObject json) throws IllegalArgumentException {
            if (json == null) {
                throw new IllegalArgumentException("Json cannot be null");
            }
        }
    }

    public static class EmptyConfig extends ThirdPartyAnalyticsConfig {
        /**
         * Passes a new empty object to the base constructor, so providers with no settings of
         * their own pass the null check without needing config data.
         */
        public EmptyConfig() throws IllegalArgumentException {
            super(new JSONObject());
        }
    }

    public static class AdobeConfig extends ThirdPartyAnalyticsConfig {
        public final String appId;

        public AdobeConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appId = json.getString("appID");
        }
    }

    public static class AlchemerConfig extends ThirdPartyAnalyticsConfig {
        public final String appKey;
        public final String appSignature;

        public AlchemerConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appKey = json.getString("appKey");
            appSignature = json.getString("appSignature");
        }
    }

    public static class AmplitudeConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String serverZone;

        public AmplitudeConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            apiKey = json.getString("apiKey");
            serverZone = json.getString("serverZone");
            // serverZone must be exactly "EU" or "US", case-sensitive; any other value, including
            // "eu", throws even though the key is present.
            if (!serverZone.equals("EU") && !serverZone.equals("US")) {
                throw new IllegalArgumentException("Missing Amplitude ServerZone");
            }
        }
    }

    public static class AnalyticsEdgeConfig extends ThirdPartyAnalyticsConfig {
        public final String url;
        public final boolean batching;

        public AnalyticsEdgeConfig(JSONObject json) throws IllegalArgumentException {
            super(json);
            String urlString = json.optString("url", "");
            // The url is kept only when okhttp's HttpUrl.parse accepts it, which requires an http
            // or https URL; otherwise it is null and loadAnalyticsConfig logs a warning and leaves
            // analyticsEdge null instead of failing.
            url = HttpUrl.parse(urlString) != null ? urlString : null;
            batching = json.optBoolean("batching", true);
        }
    }

    public static class AppsFlyerConfig extends ThirdPartyAnalyticsConfig {
        public final String appsFlyerDevKey;
        public final boolean ROI360;
        public final boolean sandboxPurchases;
        public final String[] brandedDomains;

        public AppsFlyerConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appsFlyerDevKey = json.getString("appsFlyerDevKey");
            ROI360 = json.optBoolean("ROI360", false);
            sandboxPurchases = json.optBoolean("sandboxPurchases", false);
            // brandedDomains is optional: when absent it is an empty array, and when present it
            // must convert through JSONUtils.toStringArray, which is given the error message to
            // use.
            if (json.has("brandedDomains")) {
                brandedDomains = JSONUtils.toStringArray(json.optJSONArray("brandedDomains"), "AppsFlyer - invalid branded domains");
            } else {
                brandedDomains = new String[0];
            }
        }
    }

    public static class BlueconicConfig extends ThirdPartyAnalyticsConfig {
        public final String server;
        public final String appId;

        public BlueconicConfig(JSONObject json) throws JSONException {
            super(json);
            server = json.getString("server");
            appId = json.optString("appId");
        }
    }

    public static class BrazeConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String endpoint;

        public BrazeConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            apiKey = json.getString("apiKey");
            endpoint = json.optString("endpoint");
        }
    }

    public static class ChartbeatConfig extends ThirdPartyAnalyticsConfig {
        public enum ViewIdMode {readable, url, custom}
        public final String accountId;
        public final String domain;
        public final ViewIdMode viewIdMode;
        public final String viewIdModeCustomDimension;

        public ChartbeatConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            accountId = json.getString("accountId");
            domain = json.getString("domain");
            // The mode defaults to "readable". A value of "custom:section" gives mode custom with
            // dimension "section"; "custom:" alone throws because the dimension is empty; "url"
            // gives url; any other text makes valueOf throw IllegalArgumentException.
            String mode = json.optString("viewIdMode", ViewIdMode.readable.name());
            // "custom:<dimension>" selects a custom dimension as the view id
            String customPrefix = ViewIdMode.custom.name() + ":";
            if (mode.startsWith(customPrefix)) {
                viewIdMode = ViewIdMode.custom;
                viewIdModeCustomDimension = mode.substring(customPrefix.length());
                if (viewIdModeCustomDimension.isEmpty()) {
                    throw new IllegalArgumentException("invalid custom viewIdMode");
                }
            } else {
                viewIdMode = ViewIdMode.valueOf(mode);
                viewIdModeCustomDimension = null;
            }
        }
    }

    public static class ClarityConfig extends ThirdPartyAnalyticsConfig {
        public final String projectId;

        public ClarityConfig(JSONObject json) throws JSONException {
            super(json);
            projectId = json.getString("projectId");
        }
    }

    public static class CleverPushConfig extends ThirdPartyAnalyticsConfig {
        public final String channelId;

        public CleverPushConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            channelId = json.getString("channelId");
        }
    }

    public static class ComScoreConfig extends ThirdPartyAnalyticsConfig {
        public final String publisherId;

        public ComScoreConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            publisherId = json.getString("publisherId");
        }
    }

    public static class CustomerIOConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String siteId;
        public final String region;

        public CustomerIOConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            apiKey = json.getString("apiKey");
            // siteId defaults to an empty string while region is required; region must then be
            // exactly "us" or "eu" in lower case.
            siteId = json.optString("siteId", "");
            region = json.getString("region");
            if (!Arrays.asList("us", "eu").contains(region)) {
                throw new IllegalArgumentException("Invalid customerIO region " + region);
            }
        }
    }

    public static class DidomiConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String noticeId;

        public DidomiConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            apiKey = json.getString("apiKey");
            noticeId = json.getString("noticeId");
        }
    }

    public static class DotmetricsConfig extends ThirdPartyAnalyticsConfig {
        public final String endpoint;
        public final boolean enableTCF;

        public DotmetricsConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            endpoint = json.getString("endpoint");
            enableTCF = json.optBoolean("enableTCF", false);
        }
    }

    public static class FacebookConfig extends ThirdPartyAnalyticsConfig {
        public final String appID;
        public final String displayName;
        public final String clientToken;

        public FacebookConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appID = json.getString("appID");
            displayName = json.getString("displayName");
            clientToken = json.getString("clientToken");
        }
    }

    public static class FirebaseConfig extends ThirdPartyAnalyticsConfig {
        public final boolean GA360;

        public FirebaseConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            // GA360 is false when the key is absent; when present, getBoolean throws for a value
            // that is not a boolean or a boolean string.
            GA360 = json.has("GA360") && json.getBoolean("GA360");
        }
    }

    public static class GTMConfig extends EmptyConfig {
        /**
         * Reads no JSON at all. The container name comes from the named string resource
         * BOLT_GTM_CONTAINER, and the bundle must hold an asset at "containers/<name>", otherwise
         * the constructor throws.
         */
        public GTMConfig() throws IllegalArgumentException {
            String container = StringUtils.getNamedString("BOLT_GTM_CONTAINER");
            if (TextUtils.isEmpty(container)) {
                throw new IllegalArgumentException("Google Tag Manager references no container");
            }
            if (!BoltBundle.assetExistsAtPath("containers/" + container)) {
                throw new IllegalArgumentException("Google Tag Manager has no container");
            }
        }
    }

    public static class GemiusConfig extends ThirdPartyAnalyticsConfig {
        public final String appName;
        public final String prefix;
        public final String scriptIdentifier;

        public GemiusConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appName = json.getString("appName");
            prefix = json.getString("prefix");
            scriptIdentifier = json.getString("scriptIdentifier");
        }
    }

    public static class IubendaConfig extends ThirdPartyAnalyticsConfig {
        public final String codeId;
        public final String domain;
        public final String appName;

        public IubendaConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            codeId = json.getString("codeId");
            domain = json.getString("domain");
            appName = json.getString("appName");
        }
    }

    public static class MarfeelConfig extends ThirdPartyAnalyticsConfig {
        public final int accountId;
        public final String liveDomain;

        /**
         * accountId must be an integer value; liveDomain is copied from the top-level live_domain,
         * not from the provider's JSON.
         */
        public MarfeelConfig(JSONObject json, String _liveDomain) throws IllegalArgumentException, JSONException {
            super(json);
            accountId = json.getInt("accountId");
            liveDomain = _liveDomain;
        }
    }

    public static class MarigoldConfig extends ThirdPartyAnalyticsConfig {
        public final String sdkKey;

        public MarigoldConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            sdkKey = json.getString("sdkKey");
        }
    }

    public static class MatomoConfig extends ThirdPartyAnalyticsConfig {
        public final String siteUrl;
        public final int siteId;

        public MatomoConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            siteUrl = json.getString("siteUrl");
            siteId = json.getInt("siteId");
        }
    }

    public static class Media24Config extends ThirdPartyAnalyticsConfig {
        public static final int defaultBatchSize = 10;
        public final String appName;
        public final String endpoint;
        public final String defaultBreadcrumb;
        public final int batchSize;

        public Media24Config(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appName = json.getString("app_name");
            endpoint = json.getString("endpoint");
            defaultBreadcrumb = json.getString("default_breadcrumb");
            // batch_size defaults to 10 and is clamped to at least 1, so 0 or -5 become 1 and 25
            // stays 25.
            batchSize = Math.max(1, json.optInt("batch_size", defaultBatchSize));
        }
    }

    public static class MixPanelConfig extends ThirdPartyAnalyticsConfig {
        public final String token;
        public final String server;

        public MixPanelConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            token = json.getString("token");
            server = json.optString("server");
        }
    }

    public static class NielsenConfig extends ThirdPartyAnalyticsConfig {
        public final String appid;
        public final String section;
        public final String segA;

        public NielsenConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appid = json.getString("appid");
            section = json.getString("section");
            segA = json.getString("segA");
        }
    }

    public static class NineADCConfig extends ThirdPartyAnalyticsConfig {
        public final String clientid;
        public final URL endpoint;

        public NineADCConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            clientid = json.getString("clientid");
            // The endpoint string is required and must parse as a URL; a string that URLUtils
            // cannot parse gives null and the constructor throws.
            endpoint = URLUtils.URLWithString(json.getString("endpoint"));
            if (endpoint == null) {
                throw new IllegalArgumentException("Nine ADC invalid endpoint");
            }
        }
    }

    public static class OmnitureConfig extends ThirdPartyAnalyticsConfig {
        public final JSONArray mappedUserInfo;

        public OmnitureConfig(JSONObject json) throws IllegalArgumentException {
            super(json);
            // mappedUserInfo defaults to an empty array. Even with valid JSON, the config fails
            // unless the bundle contains the asset ADBMobileConfig.json.
            JSONArray userInfo = json.optJSONArray("mappedUserInfo");
            mappedUserInfo = userInfo != null ? userInfo : new JSONArray();
            if (!BoltBundle.assetExistsAtPath("ADBMobileConfig.json")) {
                throw new IllegalArgumentException("Omniture requires ADBMobileConfig.json");
            }
        }
    }

    public static class OneSignalConfig extends ThirdPartyAnalyticsConfig {
        public final String appId;
        public final boolean manualPushPrompt;
        public final ExcludedPushTags excludedPushTags;

        public OneSignalConfig(JSONObject json, ExcludedPushTags _excludedPushTags) throws IllegalArgumentException, JSONException {
            super(json);
            appId = json.getString("appId");
            manualPushPrompt = json.optBoolean("manualPushPrompt");
            excludedPushTags = _excludedPushTags;
        }
    }

    public static class OneTrustConfig extends ThirdPartyAnalyticsConfig {
        public enum OptInStyle {banner, preferences}
        public final String domainIdentifier;
        public final String location;
        public final String languageCode;
        public final OptInStyle optInStyle;

        public OneTrustConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            domainIdentifier = json.getString("domainIdentifier");
            location = json.getString("location");
            languageCode = json.getString("languageCode");
            // optInStyle defaults to preferences when the key is absent; a value other than
            // "banner" or "preferences" makes valueOf throw.
            if (json.has("optInStyle")) {
                optInStyle = OptInStyle.valueOf(json.getString("optInStyle"));
            } else {
                optInStyle = OptInStyle.preferences;
            }
        }
    }

    public static class PermutiveConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String workspaceId;
        public final boolean developerMode;

        public PermutiveConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            apiKey = json.getString("apiKey");
            workspaceId = json.getString("workspaceId");
            developerMode = json.optBoolean("developerMode");
        }
    }

    public static class PushlyConfig extends ThirdPartyAnalyticsConfig {
        public final String key;

        public PushlyConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            key = json.getString("key");
        }
    }

    public static class RTAConfig extends ThirdPartyAnalyticsConfig {
        public final String appTemplate;
        public final String[] rtaUrls;

        public RTAConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            appTemplate = json.getString("appTemplate");
            rtaUrls = JSONUtils.toStringArray(json.getJSONArray("rtaUrls"), "RTA - invalid url list");
        }
    }

    public static class SegmentConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;

        public SegmentConfig(JSONObject json) throws Exception {
            super(json);
            apiKey = json.getString("apiKey");
        }
    }

    public static class SnowplowConfig extends ThirdPartyAnalyticsConfig {
        public final String namespace;
        public final String endpoint;
        public final String schema;
        public final String appId;

        public SnowplowConfig(JSONObject json) throws Exception {
            super(json);
            namespace = json.getString("namespace");
            endpoint = json.getString("endpoint");
            schema = json.getString("schema");
            appId = json.optString("appId");
        }
    }

    public static class SourcepointConfig extends ThirdPartyAnalyticsConfig {
        public enum Campaign {ccpa, usnat, gdpr}
        public final int accountId;
        public final int propertyId;
        public final String propertyName;
        public final Campaign[] campaigns;

        public SourcepointConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            accountId = json.getInt("accountId");
            propertyId = json.getInt("propertyId");
            propertyName = json.getString("propertyName");
            // Every campaign name must be exactly "ccpa", "usnat" or "gdpr"; one unknown name
            // makes valueOf throw and rejects the whole provider. The campaigns array keeps the
            // order of the JSON list.
            String[] campaignNames = JSONUtils.toStringArray(json.getJSONArray("campaigns"), "Sourcepoint - invalid campaign list");
            campaigns = new Campaign[campaignNames.length];
            for (int i = 0; i < campaignNames.length; ++i) {
                campaigns[i] = Campaign.valueOf(campaignNames[i]);
            }
        }
    }

    public static class TealiumConfig extends ThirdPartyAnalyticsConfig {
        public enum ConsentPolicy {ccpa, gdpr}
        public final String account;
        public final String profile;
        public final String datasource;
        public final ConsentPolicy consentPolicy;

        public TealiumConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            account = json.getString("account");
            profile = json.getString("profile");
            datasource = json.optString("datasource");
            // consentPolicy defaults to "gdpr"; any value other than "ccpa" or "gdpr" throws.
            consentPolicy = ConsentPolicy.valueOf(json.optString("consentPolicy", "gdpr"));
        }
    }

    public static class UrbanAirshipConfig extends ThirdPartyAnalyticsConfig {
        public final String developmentAppKey;
        public final String developmentAppSecret;
        public final String productionAppKey;
        public final String productionAppSecret;
        public final String site;
        public final boolean analyticsEnabled;
        public final String[] whitelist;

        public UrbanAirshipConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            developmentAppKey = json.optString("developmentAppKey");
            developmentAppSecret = json.optString("developmentAppSecret");
            productionAppKey = json.optString("productionAppKey");
            productionAppSecret = json.optString("productionAppSecret");
            site = json.optString("site");
            analyticsEnabled = json.optBoolean("analyticsEnabled", true);
            // whitelist is required. The checks below need each environment to have both its key
            // and its secret or neither, and at least one of the development or production keys
            // must be set.
            whitelist = JSONUtils.toStringArray(json.getJSONArray("whitelist"), "Airship malformed URL whitelist");
            if (TextUtils.isEmpty(developmentAppKey) != TextUtils.isEmpty(developmentAppSecret)) {
                throw new IllegalArgumentException("Airship development key/secret mismatch");
            }
            if (TextUtils.isEmpty(productionAppKey) != TextUtils.isEmpty(productionAppSecret)) {
                throw new IllegalArgumentException("Airship production key/secret mismatch");
            }
            if (TextUtils.isEmpty(developmentAppKey) && TextUtils.isEmpty(productionAppKey)) {
                throw new IllegalArgumentException("Airship no app key defined");
            }
        }
    }

    public static class ViafouraConfig extends ThirdPartyAnalyticsConfig {
        public final String siteUUID;
        public final String siteDomain;
        public final boolean requiresSignin;
        public final boolean requiresSubscription;
        public final boolean requiresDisplayname;

        public ViafouraConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);
            siteUUID = json.getString("siteUUID");
            siteDomain = json.getString("siteDomain");
            requiresSignin = json.optBoolean("requiresSignin", false);
            requiresSubscription = json.optBoolean("requiresSubscription", false);
            requiresDisplayname = json.optBoolean("requiresDisplayname", false);
            // getString succeeds on an empty string, so this extra check is what rejects an empty
            // siteUUID or siteDomain.
            if (TextUtils.isEmpty(siteUUID) || TextUtils.isEmpty(siteDomain)) {
                throw new IllegalArgumentException("Viafoura missing uuid or domain");
            }
        }
    }

    public static class Paywall {
        public enum PaywallType {standard, metered, zephr}

        public PaywallType type;
        public PaywallParameters parameters;

        /**
         * The type string selects both the enum value and the parameters subclass; each subclass
         * requires a non-null parameters object. An unrecognised type throws.
         */
        Paywall(String typeString, JSONObject parametersJSON) throws IllegalArgumentException {
            if (typeString == null) {
                throw new IllegalArgumentException("Missing 'type' key in paywall object");
            }
            switch (typeString) {
                case "zephr":
                    type = PaywallType.zephr;
                    parameters = new ZephrPaywallParameters(parametersJSON);
                    break;
                case "metered":
                    type = PaywallType.metered;
                    parameters = new MeteredPaywallParameters(parametersJSON);
                    break;
                case "standard":
                    type = PaywallType.standard;
                    parameters = new StandardPaywallParameters(parametersJSON);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid paywall type: " + typeString);
            }
        }

        public abstract static class PaywallParameters {
            public JSONObject parameters;

            /**
             * Stores the raw parameters object for subclasses and callers to read; a missing
             * parameters key is rejected here for every paywall type.
             */
            public PaywallParameters(JSONObject _parameters) throws IllegalArgumentException {
                if (_parameters == null) {
                    throw new IllegalArgumentException("Missing 'parameters' key for paywall object");
                }
                parameters = _parameters;
            }
        }

        public static class StandardPaywallParameters extends PaywallParameters {
            public StandardPaywallParameters(JSONObject json) throws IllegalArgumentException {
                super(json);
            }
        }

        public static class MeteredPaywallParameters extends PaywallParameters {
            final MeterConfig meter;
            final Map<String, MeterConfig> meters;

            /**
             * The "meter" object is the default and is required, because MeterConfig throws on
             * null. The optional "meters" object adds named meters keyed by their JSON key, and
             * meter() uses them for a paywall override.
             */
            public MeteredPaywallParameters(JSONObject json) throws IllegalArgumentException {
                super(json);
                meter = new MeterConfig(json.optJSONObject("meter"));
                meters = new HashMap<>();
                JSONObject metersJSON = json.optJSONObject("meters");
                if (metersJSON != null) {
                    Iterator<String> keys = metersJSON.keys();
                    while (keys.hasNext()) {
                        String name = keys.next();
                        JSONObject meterJSON = JSONUtils.getJSONObject(metersJSON, name);
                        meters.put(name, new MeterConfig(meterJSON));
                    }
                }
            }

            /** The meter selected by the current paywall override, or the default meter */
            public MeterConfig meter() {
                // The override name comes from the auth state on every call, so the chosen meter
                // can change at run time. An empty override or one naming no entry in meters falls
                // back to the default meter.
                String override = App.getAuth().paywallOverride();
                if (!TextUtils.isEmpty(override)) {
                    MeterConfig overrideMeter = meters.get(override);
                    if (overrideMeter != null) {
                        return overrideMeter;
                    }
                }
                return meter;
            }

            public static class MeterConfig {
                public final int totalMeter;
                public final String resetPeriod;
                public final double displayTime;

                public MeterConfig(JSONObject json) {
                    if (json == null) {
                        throw new IllegalArgumentException("Missing 'meter' object key in paywall parameters");
                    }
                    // total must already be an Integer in the parsed JSON, so values such as "5"
                    // or 5.5 are rejected. resetPeriod defaults to an empty string and
                    // display_time to 0.0.
                    Object total = json.opt("total");
                    if (!(total instanceof Integer)) {
                        throw new IllegalArgumentException("Malformed/missing 'total' key in 'meter' object paywall parameters");
                    }
                    totalMeter = (Integer) total;
                    resetPeriod = json.optString("resetPeriod");
                    displayTime = json.optDouble("display_time", 0.0);
                }
            }
        }
    }

    public static class TimelineSet {

        public enum SelectionType {single, multiple}
        public final LinkedHashSet<String> options;
        public final SelectionType selectionType;

        private final String key;
        private Set<String> selected;

        /**
         * The selection is stored in UserDefaults under a key that includes the set name, so each
         * set keeps its own stored choice. When nothing is stored yet, the config default options
         * are used.
         */
        public TimelineSet(String name, Set<String> defaultOptions,
                           LinkedHashSet<String> availableOptions, SelectionType _selectionType) {
            key = String.format("com.altero.pugpigbolt.selectedTimelineSet_%s", name);
            options = availableOptions;
            selected = UserDefaults.settings.getStringSet(key, defaultOptions);
            selectionType = _selectionType;
        }

        public void setSelected(Set<String> newSelection) {
            // A selection that names any option not in the available set is ignored silently, and
            // an equal selection does nothing. Only a real change is saved and broadcast as
            // TimelineSetChanged, so listeners are not told about repeat calls.
            if (options.containsAll(newSelection)) {
                if (!newSelection.equals(selected)) {
                    selected = newSelection;

                    UserDefaults.settings.edit().putStringSet(key, selected).apply();
                    AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.TimelineSetChanged, null);
                }
            }
        }

        public Set<String> getSelected() {
            return selected;
        }
    }

    /// Yes, this is a public member
    public final JSONObject json;

    public final boolean analyticsTrackingDefault;
    public final boolean analyticsConsentEnabled;
    public final boolean enableBackgroundFetch;
    public final String liveDomain;
    public final int version;
    public final URL configBaseUrl;
    public final URL timeLinesURL;
    /**
     * Null unless a google_store object supplies a base_url that parses; relative values are
     * resolved against configBaseUrl.
     */
    public URL googleStoreBaseUrl;
    public final URL bookmarksURL;

    /**
     * Set true by loadAmazonStore whenever an amazon_store object exists, even an empty one; the
     * constructor rejects that on any build whose platform string is not "amazon".
     */
    public boolean hasAmazonConfig;
    public boolean hasGoogleConfig;
    public final ArrayList<URL> timelineCSSURLs = new ArrayList<>();
    public final HashMap<String, TimelineSet> timelineSets = new HashMap<>();
    public final Set<String> filteredAnalyticsEvents = new HashSet<>();
    public AutoArchiveConfig autoArchive;
    public final ArrayList<SettingsConfig> settings = new ArrayList<>();
    public final ArrayList<AuthConfig> authProviders = new ArrayList<>();
    /**
     * Maps each parent SKU to its child SKUs that are still on sale; LinkedHashMap keeps the
     * config order of the parents.
     */
    public final LinkedHashMap<String, List<String>> activeAmazonSubscriptions = new LinkedHashMap<>();
    /**
     * Holds every child SKU, on sale or not, while the "active" list below holds only those still
     * on sale.
     */
    public final ArrayList<String> amazonChildSubscriptionSkus = new ArrayList<>();
    public final ArrayList<String> activeAmazonChildSubscriptionSkus = new ArrayList<>();
    /**
     * Holds Google subscription ids, which are the part before the slash of each base plan, plus
     * any not-for-sale subscription ids.
     */
    public final ArrayList<String> googleSubscriptionIds = new ArrayList<>();
    public final ArrayList<String> activeGoogleSubscriptionBasePlans = new ArrayList<>();
    public final ArrayList<String> analyticsModules = new ArrayList<>();
    public final ArrayList<String> customModules = new ArrayList<>();
    public final ArrayList<CustomTab> tabs = new ArrayList<>();
    public final ArrayList<HelpScreen> helpScreens = new ArrayList<>();
    public final ArrayList<String> forceExternalOpenExtensions = new ArrayList<>();
    public final ArrayList<Double> fontSizes = new ArrayList<>();
    /**
     * Keyed by host. Every domain under external_domains gets an entry, possibly empty, so a
     * present but empty map still marks a configured domain.
     */
    private final HashMap<String, HashMap<String, String>> externalDomainQueryParams = new HashMap<>();
    private final HashMap<String, String> externalDomainFragmentOverrides = new HashMap<>();
    public final Set<String> aliasDomains = new HashSet<>();
    public final Map<String, AliasDomainFeatures> aliasDomainFeatures = new HashMap<>();
    public final Set<String> secureDomains = new HashSet<>();
    public final ArrayList<String> supportEmails = new ArrayList<>();
    public final ArrayList<ScrollDepthBucket> scrollDepthBuckets = new ArrayList<>();

    /**
     * Built from the analytics object; the aggregate variant below is built the same way from
     * aggregate_analytics. Both are non-null after construction, even when those JSON objects are
     * absent.
     */
    public ThirdPartyIntegrationProvidersConfig thirdPartyConfig = null;
    public ThirdPartyIntegrationProvidersConfig thirdPartyAggregateConfig = null;

    public SubscriptionLevelGroup amazonSubscriptionLevelGroup;

    public SubscriptionLevelGroup googleSubscriptionLevelGroup;

    public AppIdentifiersConfig appIdentifiers;
    public final ExcludedPushTags excludedPushTags;
    public Paywall paywall;

    public BoltConfig(BoltBundle bundle) throws IllegalArgumentException {

        // The whole file is parsed once; every value below is read from this object.
        json = JSONUtils.parse(bundle.getFileAsString("config.json"));

        // The module lists come from string resources, split on ";", so "A;B" gives ["A","B"].
        // They must be loaded before loadAnalytics, because hasProvider uses them to decide
        // whether a bad provider config is fatal.
        final String modulesString = App.getContext().getResources().getString(R.string.analytics_modules);
        if (!TextUtils.isEmpty(modulesString)) {
            analyticsModules.addAll(Arrays.asList(modulesString.split(";")));
        }

        final String customModulesString = App.getContext().getResources().getString(R.string.custom_native_modules);
        if (!TextUtils.isEmpty(customModulesString)) {
            customModules.addAll(Arrays.asList(customModulesString.split(";")));
        }

        // When enable_analytics_consent is true, consent_provider must be empty; this is checked
        // near the end of the constructor.
        analyticsConsentEnabled = json.optBoolean("enable_analytics_consent", false);
        analyticsTrackingDefault = json.optBoolean("analytics_tracking_default", true);
        enableBackgroundFetch = json.optBoolean("enable_background_fetch", true);
        liveDomain = JSONUtils.string(json, "live_domain");
        if (TextUtils.isEmpty(liveDomain)) {
            throw new IllegalArgumentException("Bad live_domain");
        }

        // A version of 0 is treated as missing, so the key must hold a non-zero integer.
        version = JSONUtils.integer(json, "version", 0);
        if (version == 0) {
            throw new IllegalArgumentException("Bad version");
        }

        configBaseUrl = URLUtils.URLWithString("https://" + liveDomain + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/config.json");
        if (configBaseUrl == null) {
            throw new IllegalArgumentException("Malformed configuration base URL");
        }

        // timelines is required; with no value, URLWithString gets null. The result is not
        // resolved against configBaseUrl, so it must be an absolute URL.
        timeLinesURL = URLUtils.URLWithString(JSONUtils.string(json, "timelines", null));
        if (timeLinesURL == null) {
            throw new IllegalArgumentException("Malformed timeline URL");
        }

        // The config version is recorded as a Crashlytics custom key, but only when Firebase is
        // available in this build.
        if (AppFirebase.isFirebaseAvailable()) {
            FirebaseCrashlytics.getInstance().setCustomKey("BoltConfigVersion", Integer.toString(version));
        }

        // Each loader clears its own collection first and reads only its own JSON section. A
        // loader that throws stops construction, so later sections are never read.
        loadForcedExternalExtensions(json.optJSONArray("externally_opened_file_extensions"));
        loadTimelineCSS(json.optJSONArray("timeline_css"));
        loadTimelineSets(json.optJSONObject("timeline_sets"));
        loadAuthProviders(json.optJSONArray("auth"));
        loadAmazonStore(json.optJSONObject("amazon_store"));
        loadGoogleStore(json.optJSONObject("google_store"));
        {
            // Store sections must match the build platform: an amazon_store object on a
            // non-"amazon" build or a google_store object on a non-"googleplay" build rejects the
            // config.
            String platform = App.getContext().getString(R.string.platform);
            if (hasAmazonConfig && (!"amazon".equals(platform)))
                throw new IllegalArgumentException("Non-Amazon build has Amazon store configuration");
            if (hasGoogleConfig && (!"googleplay".equals(platform)))
                throw new IllegalArgumentException("Non-Google Play build has Google Play store configuration");
        }
        loadTabs(json.optJSONArray("custom_tabs"));
        loadSettings(json.optJSONObject("settings"));
        loadHelpScreens(json.optJSONArray("help_screens"));
        loadFontSizes(json.optJSONArray("font_sizes"));
        loadExternalDomains(json.optJSONObject("external_domains"));
        // Alias domains must load before alias domain features, because loadAliasDomainFeatures
        // rejects any domain not already in aliasDomains.
        loadAliasDomains(json.optJSONArray("alias_domains"));
        loadSecureDomains(json.optJSONArray("secure_domains"));
        loadAliasDomainFeatures(json.optJSONObject("alias_domain_features"));
        loadSupportEmails(json.optJSONArray("support_emails"));
        loadPaywall(json.optJSONObject("paywall"));
        loadAutoArchivePeriods(json.optJSONObject("auto_archive_periods"));
        // The identifiers object is required, and AppIdentifiersConfig throws when it is missing.
        appIdentifiers = new AppIdentifiersConfig(json.optJSONObject("identifiers"));
        loadAnalyticsSettings(json.optJSONObject("analytics_settings"));
        // excludedPushTags must be assigned before loadAnalytics, because the OneSignal provider
        // config is built with this field.
        excludedPushTags = new ExcludedPushTags(json.optJSONArray("excluded_push_tags"));
        loadAnalytics(json.optJSONObject("analytics"), json.optJSONObject("aggregate_analytics"), liveDomain);
        loadScrollDepthTracking(json.optJSONObject("scrollDepthTracking"));

        // Checked after loadAuthProviders has filled authProviders; a non-empty required_auth must
        // name one of the configured providers.
        requiredAuth = JSONUtils.string(json, "required_auth");
        if (!TextUtils.isEmpty(requiredAuth) && !authProviderExists(requiredAuth)) {
            throw new IllegalArgumentException("Invalid required auth provider - " + requiredAuth);
        }

        LockingLevel lockingLevel;
        // Any portrait_locking value that is not an enum name falls back to none, so an unexpected
        // value never rejects the config.
        try {
            lockingLevel = LockingLevel.valueOf(JSONUtils.string(json, "portrait_locking"));
        } catch (IllegalArgumentException e) {
            lockingLevel = LockingLevel.none;
        }
        portraitLocking = lockingLevel;
        pushProvider = JSONUtils.string(json, "push_provider");
        consentProvider = JSONUtils.string(json, "consent_provider");

        String consentModeString = JSONUtils.string(json, "consent_mode");
        try {
            // An empty consent_mode means standard; any other value must be "standard" or
            // "strict", otherwise the constructor throws with the bad value in the message.
            consentMode = consentModeString.isEmpty() ? ConsentMode.standard : ConsentMode.valueOf(consentModeString);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid consent mode - " + consentModeString);
        }

        if (analyticsConsentEnabled && !consentProvider.isEmpty()) {
            throw new IllegalArgumentException("Can't have a consent provider if you have basic consent enabled");
        }

        allowUnmanagedGestures = json.optBoolean("allow_unmanaged_gestures", false);
        // The stored flag is the inverse of enable_tabbar; with the key absent, enable_tabbar is
        // false, so the bottom bar hides when pushed.
        hidesBottomBarWhenPushed = !json.optBoolean("enable_tabbar", false);
        final String urlString = json.optString("external_link_purchase_url");
        externalLinkPurchaseURL = !TextUtils.isEmpty(urlString) ? Uri.parse(urlString) : null;
        final String bookmarksUrlString = json.optString("bookmarks_url");
        // bookmarks_url may be relative and is resolved against configBaseUrl; an empty value
        // leaves bookmarksURL null.
        bookmarksURL = !TextUtils.isEmpty(bookmarksUrlString) ? URLUtils.URLWithString(bookmarksUrlString, configBaseUrl) : null;
        screenshotTriggersShareModal = json.optBoolean("screenshot_triggers_share_modal", true);
        disableScreenshots = json.optBoolean("disable_screenshots", false);
        automaticallyLinkSubscription = json.optBoolean("automatic_subscription_linking", false);
    }

    final public boolean hidesBottomBarWhenPushed;

    final public LockingLevel portraitLocking;

    final public String pushProvider;
    final public String consentProvider;
    final public ConsentMode consentMode;

    final public String requiredAuth;

    final public boolean allowUnmanagedGestures;

    final public Uri externalLinkPurchaseURL;

    final public boolean screenshotTriggersShareModal;
    final public boolean disableScreenshots;

    final public boolean automaticallyLinkSubscription;

    /**
     * Returns the first provider whose key equals the given key, or null when the key is null or
     * matches none.
     */
    public AuthConfig getAuthConfigForKey(String key) {
        if (key == null) {
            return null;
        }
        for (AuthConfig c : authProviders) {
            if (key.equals(c.key)) {
                return c;
            }
        }
        return null;
    }

    public boolean hasProvider(String provider) {
        // True only when the name appears in the semicolon-separated analytics_modules string
        // resource, which lists the providers the build includes.
        return analyticsModules.contains(provider);
    }

    public CustomTab tab(String name) {
        for (CustomTab t : tabs) {
            if (t.name.equals(name))
                return t;
        }
        return null;
    }

    public boolean isForcedExternalUrl(String url) {
        // Matching ignores case because the URL is lowercased and the stored extensions are
        // lowercased. With the default list, "Report.PDF" matches ".pdf".
        url = url.toLowerCase(Locale.ROOT);
        for (String e : forceExternalOpenExtensions) {
            if (url.endsWith(e))
                return true;
        }
        return false;
    }

    private void loadAuthProviders(JSONArray authJSON) {
        // The auth array is required even when it is empty. Every entry must be an object with a
        // name and a base_url that resolves against configBaseUrl, or the whole config is
        // rejected.
        authProviders.clear();
        if (authJSON == null) {
            throw new IllegalArgumentException("Missing auth providers");
        }
        String authType;
        for (int i = 0; i < authJSON.length(); ++i) {
            JSONObject data = authJSON.optJSONObject(i);
            if (data == null) {
                throw new IllegalArgumentException("Malformed auth providers");
            }
            String key = data.optString("name");
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("Malformed auth provider with no name");
            }

            URL url = URLUtils.URLWithString(data.optString("base_url"), configBaseUrl);
            if (url == null) {
                throw new IllegalArgumentException("Malformed auth provider " + key + " base URL");
            }

            authType = data.optString("type");
            // A missing or empty type falls back to the default form-based provider type handled
            // by the first case below.
            if (TextUtils.isEmpty(authType)) {
                authType = "Pugpig";
            }

            boolean allowRegistration = data.optBoolean("allows_registration");

            switch (authType) {
                case "Pugpig":
                case "PugpigVoucher": {
                    JSONArray params = data.optJSONArray("params");
                    if (params == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " missing params");
                    }
                    boolean showHelpLink = data.optBoolean("show_help_link");
                    boolean showForgottenPasswordLink = data.optBoolean("show_forgotten_password_link");
                    ArrayList<String> authParams = authParamsFromJsonArray(key, params);
                    // A form-based provider whose params array produced no name/type pairs is left
                    // out silently rather than rejected.
                    if (authParams.size() > 0) {
                        authProviders.add(new PugpigAuthConfig(key, authType, url, authParams, showHelpLink, showForgottenPasswordLink, allowRegistration));
                    }
                    break;
                }
                // The implicit flow needs sign_in_url, callback_scheme and callback_param_name;
                // callback_host and callback_path may be empty. An optional required_auth_url is
                // resolved against configBaseUrl.
                case "ImplicitFlowWithRenewableAccessToken": {
                    JSONObject params = data.optJSONObject("params");
                    if (params == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " missing params");
                    }
                    URL requiredAuthURL = null;
                    String required_auth_url = params.optString("required_auth_url");
                    if (!TextUtils.isEmpty(required_auth_url)) {
                        requiredAuthURL = URLUtils.URLWithString(required_auth_url, configBaseUrl);
                    }
                    URL signInUrl = URLUtils.URLWithString(params.optString("sign_in_url"), configBaseUrl);
                    if (signInUrl == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " sign in URL");
                    }
                    String callbackScheme = params.optString("callback_scheme");
                    if (TextUtils.isEmpty(callbackScheme)) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " callback scheme");
                    }
                    String callbackHost = params.optString("callback_host");
                    String callbackPath = params.optString("callback_path");
                    String callbackParamName = params.optString("callback_param_name");
                    if (TextUtils.isEmpty(callbackParamName)) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " callback param name");
                    }

                    authProviders.add(new WebAuthConfig(key, authType, url, requiredAuthURL, null, signInUrl, callbackScheme, callbackHost, callbackPath, callbackParamName, allowRegistration));
                    break;
                }
                // PKCE reads the same sign-in and callback values as the implicit flow, plus an
                // optional register_url and a required token_exchange_url.
                case "PKCE": {
                    JSONObject params = data.optJSONObject("params");
                    if (params == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " missing params");
                    }
                    URL registerUrl = null;
                    String register_url = params.optString("register_url");
                    if (!TextUtils.isEmpty(register_url)) {
                        registerUrl = URLUtils.URLWithString(register_url, configBaseUrl);
                    }
                    URL requiredAuthURL = null;
                    String required_auth_url = params.optString("required_auth_url");
                    if (!TextUtils.isEmpty(required_auth_url)) {
                        requiredAuthURL = URLUtils.URLWithString(required_auth_url, configBaseUrl);
                    }
                    URL signInUrl = URLUtils.URLWithString(params.optString("sign_in_url"), configBaseUrl);
                    if (signInUrl == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " sign in URL");
                    }
                    String callbackScheme = params.optString("callback_scheme");
                    if (TextUtils.isEmpty(callbackScheme)) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " callback scheme");
                    }
                    String callbackHost = params.optString("callback_host");
                    String callbackPath = params.optString("callback_path");

                    // Unlike the other URLs, the token exchange URL is not resolved against
                    // configBaseUrl, so it must be absolute.
                    URL tokenExchangeUrl = URLUtils.URLWithString(params.optString("token_exchange_url"));
                    if (tokenExchangeUrl == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + key + " token exchange url");
                    }

                    // Extra POST fields for the token exchange; each value is read with optString,
                    // so non-string JSON values become their string form. The map is empty when
                    // the object is absent.
                    Map<String, String> tokenExchangePostParams = new HashMap<>();
                    JSONObject tokenExchangeParams = params.optJSONObject("token_exchange_post_params");
                    if (tokenExchangeParams != null) {
                        final Iterator<String> keys = tokenExchangeParams.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            tokenExchangePostParams.put(k, tokenExchangeParams.optString(k));
                        }
                    }

                    authProviders.add(new PKCEAuthConfig(key, authType, url, requiredAuthURL, registerUrl, signInUrl, callbackScheme, callbackHost, callbackPath,
                            tokenExchangeUrl, allowRegistration, tokenExchangePostParams));
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unexpected auth type: " + authType);
            }
        }
    }

    /**
     * Flattens [{name,type},...] into [name,type,name,type,...]. Entries that are not objects are
     * skipped; an object missing either field rejects the config.
     */
    private ArrayList<String> authParamsFromJsonArray(String key, JSONArray paramsJSON) {
        ArrayList<String> paramsArray = new ArrayList<>();
        for (int i = 0; i < paramsJSON.length(); ++i) {
            JSONObject data = paramsJSON.optJSONObject(i);
            if (data != null) {
                String paramName = data.optString("name");
                String paramType = data.optString("type");
                if (TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramType)) {
                    throw new IllegalArgumentException("Malformed auth provider " + key + " with bad parameters");
                }
                paramsArray.add(paramName);
                paramsArray.add(paramType);
            }
        }
        return paramsArray;
    }

    private boolean authProviderExists(String requiredAuth) {
        // Compares by provider key; the constructor uses this only for a non-empty required_auth.
        for (AuthConfig c : authProviders) {
            if (requiredAuth.equals((c.key))) {
                return true;
            }
        }
        return false;
    }

    private void loadForcedExternalExtensions(JSONArray extArrayJSON) throws IllegalArgumentException {
        // A missing array defaults to [".pdf"], but an explicit empty array leaves no forced
        // extensions. Each entry is lowercased and prefixed with a dot, so "DOCX" becomes ".docx";
        // an empty entry throws.
        forceExternalOpenExtensions.clear();
        if (null != extArrayJSON) {
            for (int i = 0; i < extArrayJSON.length(); ++i) {
                final String extension = extArrayJSON.optString(i);
                if (!TextUtils.isEmpty(extension)) {
                    forceExternalOpenExtensions.add("." + extension.toLowerCase(Locale.ROOT));
                } else {
                    throw new IllegalArgumentException("Malformed external open extension array");
                }
            }
        } else {
            forceExternalOpenExtensions.add(".pdf");
        }
    }

    private void loadTimelineCSS(JSONArray cssArrayJSON) throws IllegalArgumentException {
        timelineCSSURLs.clear();
        if (null != cssArrayJSON) {
            for (int i = 0; i < cssArrayJSON.length(); ++i) {
                // Each entry may be relative to configBaseUrl; an unparsable entry throws instead
                // of being skipped.
                final URL url = URLUtils.URLWithString(cssArrayJSON.optString(i, ""), configBaseUrl);
                if (null != url) {
                    timelineCSSURLs.add(url);
                } else {
                    throw new IllegalArgumentException("Malformed custom timeline CSS reference");
                }
            }
        }
    }

    private void loadTimelineSets(JSONObject json) throws IllegalArgumentException {
        // Each key names a set. Values that are not objects are skipped; options are required,
        // default is optional, and selection_type must be "single" or "multiple".
        timelineSets.clear();

        if (json == null)
            return;

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject jsonObject = json.optJSONObject(key);
            if (jsonObject == null) {
                continue;
            }

            JSONArray defaultArr = jsonObject.optJSONArray("default");
            JSONArray optionsArr = jsonObject.optJSONArray("options");
            String selectionTypeStr = jsonObject.optString("selection_type");

            // valueOf throws IllegalArgumentException for a missing or unknown selection_type, so
            // that rejects the whole config.
            TimelineSet.SelectionType selectionType = TimelineSet.SelectionType.valueOf(selectionTypeStr);

            if (defaultArr == null)
                defaultArr = new JSONArray();

            if (optionsArr == null) {
                throw new IllegalArgumentException(String.format("Options don't exist for set '%s'.", key));
            }

            Set<String> defaultOptions = JSONUtils.toStringSet(defaultArr);
            LinkedHashSet<String> availableOptions = JSONUtils.toLinkedHashSet(optionsArr);

            // Defaults must be a subset of the options. With options [a,b,c], default [a] passes,
            // default [] passes, and default [d] throws.
            if (defaultOptions.isEmpty() || availableOptions.containsAll(defaultOptions)) {
                timelineSets.put(key, new TimelineSet(key, defaultOptions, availableOptions, selectionType));
            } else {
                throw new IllegalArgumentException(String.format("Options don't contain the default value for timeline set '%s'.", key));
            }
        }

    }

    private void loadAmazonStore(JSONObject json) throws IllegalArgumentException {
        // Two layouts are accepted: a subs_list of parent objects, each with its own offers, or a
        // flat subs_parent with subs. A non-empty subs_list takes precedence and the flat keys are
        // then ignored.
        activeAmazonSubscriptions.clear();
        activeAmazonChildSubscriptionSkus.clear();
        amazonChildSubscriptionSkus.clear();
        hasAmazonConfig = json != null;
        if (!hasAmazonConfig)
            return;

        JSONArray subsList = json.optJSONArray("subs_list");
        if (subsList != null && subsList.length() > 0) {
            for (int i = 0; i < subsList.length(); i++) {
                JSONObject subAmazonObject = subsList.optJSONObject(i);
                if (subAmazonObject  == null)
                    continue;

                String parentSku = subAmazonObject.optString("sku");
                JSONArray childSubs = subAmazonObject.optJSONArray("offers");

                // A parent entry without a sku or an offers array is skipped rather than rejected.
                if (TextUtils.isEmpty(parentSku) || childSubs == null)
                    continue;

                ArrayList<String> subs = new ArrayList<>();
                for (int j = 0; j < childSubs.length(); j++) {
                    String sub = childSubs.optString(j);
                    if (TextUtils.isEmpty(sub))
                        continue;

                    amazonChildSubscriptionSkus.add(sub);
                    subs.add(sub);
                }

                // Not-for-sale SKUs are recorded in the full child list but removed from this
                // parent's active list. With offers [x,y] and offers_notforsale [y], the parent
                // maps to [x].
                JSONArray notForSaleSubs = subAmazonObject.optJSONArray("offers_notforsale");
                if (notForSaleSubs != null) {

                    for (int j = 0; j < notForSaleSubs.length(); j++) {
                        String childSku = notForSaleSubs.optString(j);
                        if (TextUtils.isEmpty(childSku))
                            continue;

                        amazonChildSubscriptionSkus.add(childSku);
                        subs.remove(childSku);
                    }
                }
                activeAmazonChildSubscriptionSkus.addAll(subs);
                activeAmazonSubscriptions.put(parentSku, subs);
            }
        } else {
            // The flat layout puts all child SKUs under one parent SKU from subs_parent.
            String parentSku = json.optString("subs_parent");

            JSONArray childSubs = json.optJSONArray("subs");
            if (childSubs != null) {
                for (int i = 0; i < childSubs.length(); ++i) {
                    String sub = childSubs.optString(i);
                    if (!TextUtils.isEmpty(sub)) {
                        amazonChildSubscriptionSkus.add(sub);
                        activeAmazonChildSubscriptionSkus.add(sub);
                    }
                }
            }
            // Not-for-sale SKUs are added to the full list and removed from the active list, as in
            // the per-parent layout.
            JSONArray notForSaleSubs = json.optJSONArray("subs_notforsale");
            if (notForSaleSubs != null) {
                for (int i = 0; i < notForSaleSubs.length(); ++i) {
                    String sub = notForSaleSubs.optString(i);
                    if (!TextUtils.isEmpty(sub)) {
                        amazonChildSubscriptionSkus.add(sub);
                        activeAmazonChildSubscriptionSkus.remove(sub);
                    }
                }
                if (amazonChildSubscriptionSkus.size() > 0 && TextUtils.isEmpty(parentSku)) {
                    throw new IllegalArgumentException("Amazon store has subscriptions, but missing subs_parent");
                }
            }

            // A parent is recorded only when it is named and has at least one active child; it
            // then maps to the shared active child list.
            if (!TextUtils.isEmpty(parentSku) && activeAmazonChildSubscriptionSkus.size() > 0) {
                activeAmazonSubscriptions.put(parentSku, activeAmazonChildSubscriptionSkus);
            }
        }

        // Subscription levels are read in both layouts; with isGoogle false, each level lists its
        // products under "subs".
        amazonSubscriptionLevelGroup = loadSubscriptions(json.optString("initial_subscription_level"), json.optJSONArray("subscriptions"), false);
    }

    private void loadGoogleStore(JSONObject json) {
        // Google config requires a base_url that resolves against configBaseUrl; a google_store
        // object without one rejects the config.
        googleSubscriptionIds.clear();
        hasGoogleConfig = false;
        googleStoreBaseUrl = null;

        if (json == null)
            return;

        JSONArray subsListNotForSale = json.optJSONArray("subs_notforsale");

        if (json.has("base_url")) {
            googleStoreBaseUrl = URLUtils.URLWithString(json.optString("base_url"), configBaseUrl);
        }

        if (googleStoreBaseUrl == null) {
            throw new IllegalArgumentException("Malformed Google Play configuration - no base url");
        }
        hasGoogleConfig = true;

        // With isGoogle true, each level lists "<subscriptionId>/<basePlanId>" entries under
        // base_plans.
        googleSubscriptionLevelGroup = loadSubscriptions(json.optString("initial_subscription_level"), json.optJSONArray("subscriptions"), true);

        if (googleSubscriptionLevelGroup != null) {
            for (SubscriptionLevel subscriptionLevel : googleSubscriptionLevelGroup.subscriptionLevels) {
                // Base plans are "<subscriptionId>/<basePlanId>"
                List<String> subscriptionIds = subscriptionLevel.subs.stream().map(sub -> {
                    // Keeps the part before the first slash, so "premium/monthly" and
                    // "premium/yearly" both give "premium"; distinct() then keeps one id per
                    // level.
                    if (sub.split("/").length > 0) {
                        return sub.split("/")[0];
                    }
                    return null;
                }).filter(Objects::nonNull).distinct().collect(Collectors.toList());

                googleSubscriptionIds.addAll(subscriptionIds);
                activeGoogleSubscriptionBasePlans.addAll(subscriptionLevel.subs);
            }
        }

        // A not-for-sale subscription id is kept in googleSubscriptionIds but all of its base
        // plans are removed from the active list. With active ["premium/monthly","basic/monthly"]
        // and not-for-sale "premium", only "basic/monthly" stays active.
        if (subsListNotForSale != null) {
            for (int i = 0; i < subsListNotForSale.length(); i++) {
                String subscription = subsListNotForSale.optString(i);
                if (!TextUtils.isEmpty(subscription)) {
                    googleSubscriptionIds.add(subscription);
                    activeGoogleSubscriptionBasePlans.removeAll(
                        activeGoogleSubscriptionBasePlans
                            .stream()
                            .filter(e -> subscription.equals(e.split("/").length > 0 ? e.split("/")[0] : null))
                            .collect(Collectors.toList())
                    );
                }
            }
        }
    }

    private SubscriptionLevelGroup loadSubscriptions(String initialSubscriptionName, JSONArray subscriptionsArray, boolean isGoogle) throws IllegalArgumentException {
        // A missing or empty subscriptions array gives null, so the level group fields stay null
        // for stores without levels.
        if (subscriptionsArray == null || subscriptionsArray.length() == 0)
            return null;

        ArrayList<SubscriptionLevel> subscriptionLevels = new ArrayList<>();
        ArrayList<String> allSubscriptions = new ArrayList<>();

        for (int i = 0; i < subscriptionsArray.length(); i++) {
            JSONObject subscriptionLevel = subscriptionsArray.optJSONObject(i);
            String name = subscriptionLevel.optString("name");
            JSONArray grantedFeatures = subscriptionLevel.optJSONArray("grantedFeatures");

            ArrayList<String> grantedFeaturesArray = new ArrayList<>();

            if (grantedFeatures != null) {
                for (int j = 0; j < grantedFeatures.length(); j++) {
                    grantedFeaturesArray.add(grantedFeatures.optString(j));
                }
            }

            // The array key depends on the store: "base_plans" for Google, "subs" for Amazon. A
            // level missing it rejects the config.
            String subListName = isGoogle ? "base_plans" : "subs";
            JSONArray subs = subscriptionLevel.optJSONArray(subListName);

            if (subs == null) {
                throw new IllegalArgumentException(String.format("Missing '%s' from subscription levels", subListName));
            }

            ArrayList<String> levelSubs = new ArrayList<>();
            for (int j = 0; j < subs.length(); j++) {
                String sub = subs.optString(j);
                // Google base plans must be non-empty and contain a slash; Amazon entries are not
                // checked this way.
                if (isGoogle && (TextUtils.isEmpty(sub) || !sub.contains("/"))) {
                    throw new IllegalArgumentException(String.format("Malformed base plan '%s' for sub level '%s'", sub, name));
                }

                // A sub may belong to only one level across the whole group; listing the same sub
                // in two levels rejects the config.
                if (!allSubscriptions.contains(sub)) {
                    levelSubs.add(sub);
                    allSubscriptions.add(sub);
                } else {
                    throw new IllegalArgumentException(String.format("Subscription '%s' exists in multiple subscription levels.", sub));
                }
            }

            subscriptionLevels.add(new SubscriptionLevel(name, grantedFeaturesArray, levelSubs));
        }

        // Picks the level whose name equals initial_subscription_level; an empty or unmatched name
        // falls back to the first level.
        SubscriptionLevel initialSubscriptionLevel = subscriptionLevels
            .stream()
            .filter(e -> e.name.equals(initialSubscriptionName))
            .findFirst()
            .orElse(subscriptionLevels.get(0));

        return new SubscriptionLevelGroup(initialSubscriptionLevel, subscriptionLevels);
    }

    private void loadTabs(JSONArray tabsJSON) throws IllegalArgumentException {
        // A tab without a name rejects the config; a tab with an unknown type is dropped silently.
        // After filtering, at least one tab must remain.
        tabs.clear();
        if (null != tabsJSON) {
            for (int i = 0; i < tabsJSON.length(); ++i) {
                final JSONObject data = tabsJSON.optJSONObject(i);
                if (null != data) {
                    String nameString = data.optString("name");
                    if (!TextUtils.isEmpty(nameString)) {
                        TabType type = TabType.fromString(data.optString("type"));
                        if (type != TabType.unknown) {
                            // The tooltip, hidden and toolbar_hidden values are optional and
                            // default to empty or false; trailing_toolbar_buttons feeds the
                            // CustomTab toolbar icons.
                            tabs.add(new CustomTab(nameString, type, data.optBoolean("hidden"), data.optBoolean("toolbar_hidden"), data.optString("tooltip"), data.optJSONObject("parameters"), data.optJSONArray("trailing_toolbar_buttons")));
                        }
                    } else {
                        throw new IllegalArgumentException("Malformed tabs");
                    }
                }
            }
        }
        if (tabs.isEmpty()) {
            throw new IllegalArgumentException("Malformed tabs");
        }
    }

    private void loadSettings(JSONObject json) {
        // Only settings/settings_pages is read; entries that are not objects, or lack a key or
        // url, are skipped without error.
        settings.clear();
        if (null != json) {
            JSONArray settingsJSON = json.optJSONArray("settings_pages");
            if (null != settingsJSON) {
                for (int i = 0; i < settingsJSON.length(); ++i) {
                    final JSONObject data = settingsJSON.optJSONObject(i);
                    if (null != data) {
                        final String keyName = data.optString("key");
                        final String url = data.optString("url");
                        if (!TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(url)) {
                            settings.add(new SettingsConfig(keyName, url));
                        }
                    }
                }
            }
        }
    }

    private void loadHelpScreens(JSONArray helpJSON)  {
        // Entries whose type is not a HelpScreen.Type name are skipped, as are entries with an
        // empty name.
        helpScreens.clear();
        if (null != helpJSON) {
            for (int i = 0; i < helpJSON.length(); ++i) {
                final JSONObject data = helpJSON.optJSONObject(i);
                if (null != data) {
                    String nameString = data.optString("name");
                    HelpScreen.Type screenType;
                    try {
                        screenType = HelpScreen.Type.valueOf(data.optString("type"));
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    if (!TextUtils.isEmpty(nameString)) {
                        // has_action defaults to false and has_skip to true; conditions go through
                        // loadConditions, so an absent array makes the screen apply to every auth
                        // state.
                        HelpScreen screen = new HelpScreen(nameString, screenType, data.optBoolean("has_action", false), data.optBoolean("has_skip", true), loadConditions(data.optJSONArray("conditions")));
                        helpScreens.add(screen);
                    }
                }
            }
        }
    }

    private void loadFontSizes(JSONArray fontsJSON) throws IllegalArgumentException {
        // font_sizes is required, must be strictly increasing, must start above zero and must
        // contain exactly 1. [0.9,1,1.25] passes; [1,1] fails the ordering check; [0.8,1.2] fails
        // for lack of 1.
        fontSizes.clear();
        if (null != fontsJSON) {
            double previous = 0.0f;
            boolean hasOneX = false;
            for (int i = 0; i < fontsJSON.length(); ++i) {
                // A non-numeric entry reads as -1, which always fails the ordering check because
                // previous is at least 0.
                double size = fontsJSON.optDouble(i, -1);
                if (size <= previous) {
                    throw new IllegalArgumentException("Malformed content font sizes");
                }
                if (size == 1) {
                    hasOneX = true;
                }
                fontSizes.add(size);
                previous = size;
            }
            if (!hasOneX) {
                throw new IllegalArgumentException("Malformed content font sizes - missing size 1x");
            }
        } else {
            throw new IllegalArgumentException("Missing content font sizes");
        }
    }

    private void loadExternalDomains(JSONObject externalDomainsJSON) {
        // For each domain, injected_query_params entries with an empty name are skipped, and later
        // duplicates of a name replace earlier ones. A domain whose value is not an object still
        // gets an empty parameter map.
        externalDomainQueryParams.clear();
        externalDomainFragmentOverrides.clear();
        if (externalDomainsJSON != null) {
            Iterator<String> keys = externalDomainsJSON.keys();
            while (keys.hasNext()) {
                String domainString = keys.next();

                JSONObject data = externalDomainsJSON.optJSONObject(domainString);
                JSONArray paramList = data != null ? data.optJSONArray("injected_query_params") : null;
                HashMap<String, String> params = new HashMap<>();
                if (null != paramList) {
                    for (int i = 0; i < paramList.length(); ++i) {
                        JSONObject param = paramList.optJSONObject(i);
                        final String name = param.optString("name");
                        if (!TextUtils.isEmpty(name)) {
                            params.put(name, param.optString("value"));
                        }
                    }
                }
                externalDomainQueryParams.put(domainString, params);

                // fragment_override is optional, but when present it must be a JSON string; a
                // number or object rejects the config.
                if (data != null && data.has("fragment_override")) {
                    final Object fragmentOverride = data.opt("fragment_override");
                    if (fragmentOverride instanceof String) {
                        externalDomainFragmentOverrides.put(domainString, (String) fragmentOverride);
                    } else {
                        throw new IllegalArgumentException("invalid 'fragment_override' for '" + domainString + "' in 'external_domains' config object");
                    }
                }
            }
        }
    }

    private void loadAliasDomains(JSONArray aliasDomainsJSON) {
        // Empty entries are skipped and duplicates collapse because the target is a Set.
        aliasDomains.clear();
        if (aliasDomainsJSON != null) {
            for (int i = 0; i < aliasDomainsJSON.length(); ++i) {
                final String domain = JSONUtils.string(aliasDomainsJSON, i);
                if (!TextUtils.isEmpty(domain)) {
                    aliasDomains.add(domain);
                }
            }
        }
    }

    private void loadAliasDomainFeatures(JSONObject aliasDomainFeaturesJSON) {
        // Every key must already be in aliasDomains. redirect_domain and app_paths are optional,
        // but when present they must be non-empty; domains whose value is not an object are
        // skipped.
        aliasDomainFeatures.clear();
        if (aliasDomainFeaturesJSON != null) {
            Iterator<String> domains = aliasDomainFeaturesJSON.keys();
            while (domains.hasNext()) {
                final String domain = domains.next();
                if (!aliasDomains.contains(domain)) {
                    throw new IllegalArgumentException(String.format("alias_domain_features has unknown alias domain %s", domain));
                }
                JSONObject value = aliasDomainFeaturesJSON.optJSONObject(domain);
                if (value != null) {
                    String redirectDomain = value.optString("redirect_domain");
                    if (value.has("redirect_domain") && TextUtils.isEmpty(redirectDomain)) {
                        throw new IllegalArgumentException(String.format("alias_domain_features for domain %s - bad redirect_domain", domain));
                    }
                    List<String> appPaths = JSONUtils.getStringArrayList(value.optJSONArray("app_paths"));
                    if (value.has("app_paths") && appPaths.isEmpty()) {
                        throw new IllegalArgumentException(String.format("alias_domain_features for domain %s - bad app_paths", domain));
                    }
                    aliasDomainFeatures.put(domain, new AliasDomainFeatures(redirectDomain, appPaths));
                }
            }
        }
    }

    private void loadSecureDomains(JSONArray secureDomainsJSON) {
        // Empty entries are skipped and duplicates collapse into the Set.
        secureDomains.clear();
        if (secureDomainsJSON != null) {
            for (int i = 0; i < secureDomainsJSON.length(); ++i) {
                final String domain = JSONUtils.string(secureDomainsJSON, i);
                if (!TextUtils.isEmpty(domain)) {
                    secureDomains.add(domain);
                }
            }
        }
    }

    private void loadSupportEmails(JSONArray supportEmailsJSON) {
        // Empty entries are skipped; the list keeps config order and may hold duplicates.
        supportEmails.clear();
        if (supportEmailsJSON != null) {
            for (int i = 0; i < supportEmailsJSON.length(); ++i) {
                final String email = JSONUtils.string(supportEmailsJSON, i);
                if (!TextUtils.isEmpty(email)) {
                    supportEmails.add(email);
                }
            }
        }
    }

    private void loadPaywall(JSONObject paywallJSON) throws IllegalArgumentException {
        // The paywall object is required; its type and parameters are checked by the Paywall
        // constructor.
        if (paywallJSON == null) {
            throw new IllegalArgumentException("Missing paywall config object");
        }

        paywall = new Paywall(paywallJSON.optString("type"), paywallJSON.optJSONObject("parameters"));
    }

    private void loadAutoArchivePeriods(JSONObject data) throws IllegalArgumentException {
        // Without the object, both the default and the only option are Period.ZERO. A missing or
        // unparsable default becomes DateComponents.ZERO, and missing options become
        // [DateComponents.ZERO].
        if (null == data) {
            autoArchive = new AutoArchiveConfig(Period.ZERO, new ArrayList<TemporalAmount>(Collections.singleton(Period.ZERO)));
            return;
        }
        TemporalAmount defaultOption = TimeUtils.temporalAmountFromString(data.optString("default"));
        if (null == defaultOption) {
            defaultOption = DateComponents.ZERO;
        }

        ArrayList<TemporalAmount> options = new ArrayList<>();
        JSONArray optionsArray = data.optJSONArray("options");

        if (optionsArray != null) {
            for (int i = 0; i < optionsArray.length(); ++i) {
                String optionString = optionsArray.optString(i);
                // Unlike the default, each option must parse; one bad option string rejects the
                // config.
                TemporalAmount option = TimeUtils.temporalAmountFromString(optionString);
                if (null == option) {
                    throw new IllegalArgumentException(String.format("Malformed option '%s' in auto archive period config", optionString));
                } else {
                    options.add(option);
                }
            }
        } else {
            options.add(DateComponents.ZERO);
        }

        // The default must equal one of the options under equals(); if it does not, the message
        // lists all options to show the mismatch.
        if (!options.contains(defaultOption)) {
            throw new IllegalArgumentException(String.format("Default period '%s' doesn't exist in auto archive period options [%s]",
                                                             defaultOption,  options.stream().map(Object::toString).collect(Collectors.joining(", "))));
        }

        autoArchive = new AutoArchiveConfig(defaultOption, options);
    }

    private void loadAnalyticsSettings(JSONObject analyticsSettings) throws IllegalArgumentException {
        // Starts from the built-in filtered set. optional_events removes names first and
        // filtered_events adds names after, so a name listed in both ends up filtered.
        filteredAnalyticsEvents.clear();
        loadDefaultFilteredAnalytics(filteredAnalyticsEvents);

        if (analyticsSettings == null)
            return;

        // When present, the key must hold an array of non-empty strings; any other shape rejects
        // the config.
        if (analyticsSettings.has("optional_events")) {
            JSONArray optional = analyticsSettings.optJSONArray("optional_events");
            if (optional != null) {
                for (int i = 0; i < optional.length(); ++i) {
                    String filter = optional.optString(i, "");
                    if (!TextUtils.isEmpty(filter)) {
                        filteredAnalyticsEvents.remove(filter);
                    } else {
                        throw new IllegalArgumentException("Malformed analytics_settings/optional_events - bad filter");
                    }
                }
            } else {
                throw new IllegalArgumentException("Malformed analytics_settings/optional_events - expected array");
            }
        }

        // Names listed here are added to the filtered set; an empty entry or a non-array value
        // rejects the config.
        if (analyticsSettings.has("filtered_events")) {
            JSONArray filtered = analyticsSettings.optJSONArray("filtered_events");
            if (filtered != null) {
                for (int i = 0; i < filtered.length(); ++i) {
                    String filter = filtered.optString(i, "");
                    if (!TextUtils.isEmpty(filter)) {
                        filteredAnalyticsEvents.add(filter);
                    } else {
                        throw new IllegalArgumentException("Malformed analytics_settings/filtered_events - bad filter");
                    }
                }
            } else {
                throw new IllegalArgumentException("Malformed analytics_settings/filtered_events - expected array");
            }
        }
    }

    private void loadDefaultFilteredAnalytics(Set<String> filteredAnalyticsEvents) {
        filteredAnalyticsEvents.addAll(defaultExcludedAnalytics);
    }

    public static void loadAllowedEvents(ThirdPartyIntegrationProvidersConfig config, String key, JSONObject json) {
        // Without allowed_events, no map entry is made, which differs from an empty set; an empty
        // set means the provider receives no events.
        if (!json.has(ALLOWED_EVENTS_KEY))
            return; // OK, no special action required.

        Set<String> allowed = new HashSet<>();

        JSONArray array = json.optJSONArray(ALLOWED_EVENTS_KEY);
        if (array != null) {
            boolean valid = true;
            // The first bad entry stops the loop and clears the set, so ["a", 3, "b"] gives an
            // empty set and not ["a"]. The problem is only logged and never rejects the config.
            for (int index = 0; valid && index < array.length(); ++index) {
                Object event = array.opt(index);
                if (event instanceof String && !((String) event).isEmpty())
                    allowed.add((String) event);
                else {
                    // This config is invalid. Apply good practice; do not forward any events.
                    App.getLog().w("Malformed %s/%s - entry %d is not a non-empty string; provider will receive no events",
                                   key, ALLOWED_EVENTS_KEY, index);
                    valid = false;
                    allowed.clear();
                }
            }
        } else {
            App.getLog().w("Malformed %s/%s - expected array; provider will receive no events",
                           key, ALLOWED_EVENTS_KEY);
        }

        // The stored set is wrapped as unmodifiable, so readers of allowedEvents cannot change it.
        config.allowedEvents.put(key, Collections.unmodifiableSet(allowed));
    }

    private void loadAnalytics(JSONObject analytics, JSONObject aggregateAnalytics, String liveDomain) throws IllegalArgumentException {
        // Both provider configs are parsed by the same method, so the same rules and error
        // handling apply to analytics and aggregate_analytics.
        thirdPartyConfig = loadAnalyticsConfig(analytics, liveDomain, false);
        thirdPartyAggregateConfig = loadAnalyticsConfig(aggregateAnalytics, liveDomain, true);
    }

    private ThirdPartyIntegrationProvidersConfig loadAnalyticsConfig(JSONObject analytics, String liveDomain, boolean isAggregate) throws IllegalArgumentException {
        // Keys that are not Key enum names are ignored silently, as are values that are not
        // objects. A provider whose config throws is fatal only when hasProvider reports its
        // module in this build; otherwise the failure is logged and that provider field stays
        // null.
        final ThirdPartyIntegrationProvidersConfig providersConfig = new ThirdPartyIntegrationProvidersConfig();

        if (null != analytics) {

            Iterator<String> it = analytics.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject data = analytics.optJSONObject(key);
                if (null != data) {
                    ThirdPartyIntegrationProvidersConfig.Key analyticsKey = null;
                    try {
                        // valueOf throws for unknown names; the exception is swallowed so that
                        // analyticsKey stays null and the key is skipped.
                        analyticsKey = ThirdPartyIntegrationProvidersConfig.Key.valueOf(key);
                    } catch (Exception e) { /* Ignore */ }

                    if (analyticsKey != null) {
                        try {
                            switch (analyticsKey) {
                                case AnalyticsAdobe:
                                    providersConfig.adobe = new AdobeConfig(data);
                                    break;
                                case AnalyticsAlchemer:
                                    providersConfig.alchemer = new AlchemerConfig(data);
                                    break;
                                case AnalyticsAmplitude:
                                    providersConfig.amplitude = new AmplitudeConfig(data);
                                    break;
                                // The edge provider is the only one whose parsing failure is
                                // handled here instead of by the catch below: an unusable url only
                                // logs a warning.
                                case AnalyticsEdge: {
                                    AnalyticsEdgeConfig config = new AnalyticsEdgeConfig(data);
                                    if (config.url != null) {
                                        providersConfig.analyticsEdge = config;
                                    } else {
                                        App.getLog().w("AnalyticsEdge: no valid url in config, provider not created");
                                    }
                                    break;
                                }
                                case AnalyticsAppsFlyer:
                                    providersConfig.appsFlyer = new AppsFlyerConfig(data);
                                    break;
                                case AnalyticsBlueconic:
                                    providersConfig.blueconic = new BlueconicConfig(data);
                                    break;
                                case AnalyticsBraze:
                                    providersConfig.braze = new BrazeConfig(data);
                                    break;
                                case AnalyticsChartbeat:
                                    providersConfig.chartbeat = new ChartbeatConfig(data);
                                    break;
                                case Chromecast:
                                    providersConfig.chromecast = new EmptyConfig();
                                    break;
                                case AnalyticsComScore:
                                    providersConfig.comScore = new ComScoreConfig(data);
                                    break;
                                case AnalyticsCustomerIO:
                                    providersConfig.customerIO = new CustomerIOConfig(data);
                                    break;
                                case AnalyticsDotmetrics:
                                    providersConfig.dotmetrics = new DotmetricsConfig(data);
                                    break;
                                case AnalyticsFacebook:
                                    providersConfig.facebook = new FacebookConfig(data);
                                    break;
                                case AnalyticsFirebase:
                                    providersConfig.firebase = new FirebaseConfig(data);
                                    break;
                                case AnalyticsGoogleTagManager:
                                    providersConfig.googleTagManager = new GTMConfig();
                                    break;
                                case AnalyticsGemius:
                                    providersConfig.gemius = new GemiusConfig(data);
                                    break;
                                case AnalyticsMarfeel:
                                    providersConfig.marfeel = new MarfeelConfig(data, liveDomain);
                                    break;
                                case AnalyticsMarigold:
                                    providersConfig.marigold = new MarigoldConfig(data);
                                    break;
                                case AnalyticsMatomo:
                                    providersConfig.matomo = new MatomoConfig(data);
                                    break;
                                case AnalyticsMedia24:
                                    providersConfig.media24 = new Media24Config(data);
                                    break;
                                case AnalyticsMixPanel:
                                    providersConfig.mixpanel = new MixPanelConfig(data);
                                    break;
                                case AnalyticsNielsen:
                                    providersConfig.nielsen = new NielsenConfig(data);
                                    break;
                                case AnalyticsNineADC:
                                    providersConfig.nineADC = new NineADCConfig(data);
                                    break;
                                case AnalyticsOmniture:
                                    providersConfig.omniture = new OmnitureConfig(data);
                                    break;
                                case AnalyticsOneSignal:
                                    providersConfig.oneSignal = new OneSignalConfig(data, this.excludedPushTags);
                                    break;
                                case AnalyticsClarity:
                                    providersConfig.clarity = new ClarityConfig(data);
                                    break;
                                case AnalyticsCleverPush:
                                    providersConfig.cleverPush = new CleverPushConfig(data);
                                    break;
                                case AnalyticsOneTrust:
                                    providersConfig.oneTrust = new OneTrustConfig(data);
                                    break;
                                case AnalyticsPermutive:
                                    providersConfig.permutive = new PermutiveConfig(data);
                                    break;
                                case AnalyticsPushly:
                                    providersConfig.pushly = new PushlyConfig(data);
                                    break;
                                case AnalyticsRTA:
                                    providersConfig.rta = new RTAConfig(data);
                                    break;
                                case AnalyticsSegment:
                                    providersConfig.segment = new SegmentConfig(data);
                                    break;
                                case AnalyticsSnowplow:
                                    providersConfig.snowplow = new SnowplowConfig(data);
                                    break;
                                case AnalyticsTealium:
                                    providersConfig.tealium = new TealiumConfig(data);
                                    break;
                                case AnalyticsUrbanAirship:
                                    providersConfig.urbanAirship = new UrbanAirshipConfig(data);
                                    break;
                                case ConsentDidomi:
                                    providersConfig.didomi = new DidomiConfig(data);
                                    break;
                                case ConsentIubenda:
                                    providersConfig.iubenda = new IubendaConfig(data);
                                    break;
                                case ConsentSourcepoint:
                                    providersConfig.sourcepoint = new SourcepointConfig(data);
                                    break;
                                case GoogleUMP:
                                    providersConfig.googleUMP = new EmptyConfig();
                                    break;
                                case Viafoura:
                                    providersConfig.viafoura = new ViafouraConfig(data);
                                    break;
                                default:
                                    throw new IllegalArgumentException(String.format("Unknown analytics key '%s'", key));
                            }

                            // allowed_events is read only after the provider config was built
                            // without an error, so a failed provider never gets an entry in
                            // allowedEvents.
                            loadAllowedEvents(providersConfig, key, data);
                        } catch (Exception e) {
                            // Any exception, including JSONException from a missing key, is
                            // rethrown as IllegalArgumentException prefixed with the provider key,
                            // but only when the build includes that provider's module.
                            if (hasProvider(key)) {
                                throw new IllegalArgumentException(String.format("%s: %s", key, e.getMessage()));
                            } else {
                                App.getLog().w("Suppressing malformed configuration for unused provider %s (%s)", key, e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        return providersConfig;
    }

    private void loadScrollDepthTracking(JSONObject scrollDepthJSON) throws IllegalArgumentException {
        // The section is optional, but when present its buckets array is required, and every
        // bucket must have a numeric percentage and a string label.
        if (scrollDepthJSON == null)
            return;

        JSONArray buckets = scrollDepthJSON.optJSONArray("buckets");
        if (buckets == null) {
            throw new IllegalArgumentException("invalid 'buckets' in 'scrollDepthTracking' config object");
        }
        for (int i = 0; i < buckets.length(); ++i) {
            try {
                scrollDepthBuckets.add(new ScrollDepthBucket(buckets.getJSONObject(i)));
            } catch (JSONException e) {
                throw new IllegalArgumentException("bucket at index '" + i + "' in 'scrollDepthTracking.buckets' is invalid");
            }
        }
    }

    /** Replace the host of an alias domain URL with its configured redirect domain */
    public String applyRedirects(String url) {
        // Only a host that has alias features with a non-empty redirect_domain is rewritten; path,
        // query and fragment are kept. Setting the authority also replaces any port in the
        // original URL. Other URLs are returned unchanged.
        Uri uri = Uri.parse(url);
        final AliasDomainFeatures features = aliasDomainFeatures.get(uri.getHost());
        if (features != null && !TextUtils.isEmpty(features.redirectDomain)) {
            final Uri.Builder builder = uri.buildUpon();
            builder.authority(features.redirectDomain);
            return builder.build().toString();
        }
        return url;
    }

    public boolean shouldOpenInternally(Uri uri) {
        // Only https URLs qualify, and their host must equal the app's live domain or be one of
        // the alias domains. Secure domains are not consulted here.
        if ("https".equals(uri.getScheme())) {
            final String domain = uri.getHost();
            if (!TextUtils.isEmpty(domain) && (App.getLiveDomain().equals(domain) || aliasDomains.contains(domain))) {
                return true;
            }
        }
        return false;
    }

    public boolean isInternalContentUrl(String url) {
        // A URL counts as internal content only over https, on an alias domain with features, when
        // app_paths matches its path. An alias domain without app_paths never matches.
        Uri uri = Uri.parse(url);
        if ("https".equals(uri.getScheme())) {
            final AliasDomainFeatures features = aliasDomainFeatures.get(uri.getHost());
            if (features != null && features.isAppPath(uri)) {
                return true;
            }
        }
        return false;
    }

    public int fontSizeIndexForSize(double size) {
        // Returns the first index whose size is at least the requested size, with a tiny tolerance
        // for rounding. With [0.8,1,1.2]: 1.0 gives 1, 1.1 gives 2, 0.5 gives 0, and 2.0 falls
        // through to the last index, 2.
        for (int i = 0; i < fontSizes.size(); ++i) {
            if (size <= fontSizes.get(i) + 0.000001) {
                return i;
            }
        }
        return fontSizes.size() - 1;
    }

    public static HashSet<Auth.VagueAuthState> loadConditions(JSONArray conditionsJSON) {
        // Unrecognised condition strings are dropped. An absent array yields every VagueAuthState,
        // while an empty array yields an empty set.
        HashSet<Auth.VagueAuthState> conditions = new HashSet<>();
        if (conditionsJSON != null) {
            for (int i = 0; i < conditionsJSON.length(); ++i) {
                final String value = conditionsJSON.optString(i);
                if (value != null) {
                    for (Auth.VagueAuthState recognised : Auth.VagueAuthState.values()) {
                        if (value.equals(recognised.name())) {
                            conditions.add(recognised);
                            break;
                        }
                    }
                }
            }
        } else {
            conditions.addAll(Arrays.asList(Auth.VagueAuthState.values()));
        }
        return conditions;
    }

    public HashMap<String, String> getInjectedQueryParamsForUri(Uri uri) {
        // A null uri or an unconfigured host gives a new empty map; a configured host gives the
        // stored map itself.
        if (uri == null) {
            return new HashMap<>();
        }
        final HashMap<String, String> injectedQueryParams = externalDomainQueryParams.get(uri.getHost());
        if (injectedQueryParams != null) {
            return injectedQueryParams;
        }
        return new HashMap<>();
    }

    public String getFragmentOverrideForUri(Uri uri) {
        // Returns null both for a null uri and for a host without a fragment_override entry.
        if (uri != null) {
            return externalDomainFragmentOverrides.get(uri.getHost());
        }
        return null;
    }

    public boolean darkModeIsAvailable() {
        // Both conditions must hold: a settings tab menu must list a "darkmode" entry, and the web
        // view must support dark mode.
        return hasSettingsItem("darkmode") && WebViewHelper.darkModeIsFeasible();
    }

    public boolean hasSettingsItem(String settingsItemType) {
        // Only tabs of type settings are searched, through each tab's parameters/menu array. Menu
        // objects without a "type" string are skipped by catching the JSONException.
        for (BoltConfig.CustomTab tab : tabs) {
            if (tab.type.equals(BoltConfig.TabType.settings)) {
                if (tab.parameters != null) {
                    JSONArray menu = tab.parameters.optJSONArray("menu");
                    if (menu != null) {
                        for (int i = 0; i < menu.length(); ++i) {
                            String entryType = null;
                            try {
                                entryType = menu.optJSONObject(i).getString("type");
                            } catch (JSONException e) {
                                // Suppress, only care about specified 'type' entries
                            }
                            if (entryType != null && entryType.equals(settingsItemType)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Built only by loadAliasDomainFeatures. An empty redirectDomain means no redirect, and
     * appPaths holds the glob patterns used by isAppPath.
     */
    private static class AliasDomainFeatures {

        private final String redirectDomain;
        private final List<String> appPaths;

        private AliasDomainFeatures(String redirectDomain, List<String> appPaths) {
            this.redirectDomain = redirectDomain;
            this.appPaths = appPaths;
        }

        // Glob-style match: '?' matches any one char, '*' skips up to the next pattern char;
        // a leading "! " marks an exclusion pattern and is not part of the match
        private boolean doesPathMatch(String path, String pattern) {
            if (pattern.isEmpty()) {
                return false;
            }

            int pchar = 0;
            int schar;
            if (pattern.startsWith("! ")) {
                schar = 2;
            } else {
                schar = 0;
            }

            while ((schar < pattern.length()) && (pchar < path.length())) {
                char pc = path.charAt(pchar);
                char sc = pattern.charAt(schar);
                // After a non-final '*', the path is scanned for the next pattern character, and
                // both sides move past that character. If the path runs out first, the match
                // fails.
                if (sc == '*') {
                    int lookAhead = schar + 1;
                    if (lookAhead == pattern.length()) {
                        // '*' is the last char, always a match
                        return true;
                    } else {
                        sc = pattern.charAt(lookAhead);
                        // pc should be equal to sc before the next char in the pattern ('..../*suffix' -> '....suffix')
                        while (pc != sc) {
                            pchar++;
                            if (pchar == path.length()) {
                                return false;
                            }
                            pc = path.charAt(pchar);
                        }
                        // OK so at this point sc == pc
                        schar = lookAhead + 1;
                        pchar++;
                    }
                } else {
                    if (sc == '?' || pc == sc) {
                        schar++;
                        pchar++;
                    } else {
                        return false;
                    }
                }
            }

            // The match succeeds only when both the path and the pattern are fully consumed;
            // "/news" against "/news/x" fails because pattern characters remain.
            return (pchar == path.length()) && (schar == pattern.length());
        }

        private boolean isAppPath(Uri uri) {
            final String path = uri.getPath();
            for (String pattern : appPaths) {
                if (doesPathMatch(path, pattern)) {
                    // An exclusion pattern that matches ends the search with false instead of
                    // moving on to later patterns.
                    if (pattern.charAt(0) == '!') {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
