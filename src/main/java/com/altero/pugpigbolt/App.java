/*
 * Holds the app's process-wide state in a single enum instance. The first call to `init` builds
 * everything in a fixed order: the config bundle, the log, analytics and consent, the paywall, the
 * downloader and cache, the edition library and the catalog feed. Static getters then hand these
 * objects out. A fair lock is held for the whole of `init`, so `awaitReady` blocks and `isReady`
 * returns false until the data model is complete, and only then is AppIsReady broadcast. User
 * settings are read and written through `UserDefaults.settings` under fixed keys. Other helpers
 * route deep links to `TabContainerActivity`, hold the foreground and topmost activities weakly,
 * post work to the main thread, and read the timeline and storefront versions from cached HTML.
 */
package com.altero.pugpigbolt;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.util.AudioPreferences;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.android.SandboxReset;
import com.altero.pugpigbolt.android.Share;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltPropertiesCache;
import com.altero.pugpigbolt.domain.BoltPropertiesKt;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.SavedStories;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.UpgradeCheck;
import com.altero.pugpigbolt.domain.ZephrPaywallParameters;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.navigation.NavigationExtKt;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.Cache;
import com.altero.pugpigbolt.net.DownloaderCookieManager;
import com.altero.pugpigbolt.net.NewDownloader;
import com.altero.pugpigbolt.net.ads.AdProvider;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.net.consent.ConsentProvider;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.net.firebase.AppFirebaseMessagingService;
import com.altero.pugpigbolt.net.paywall.MeteredPaywallManager;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.net.paywall.StandardPaywallManager;
import com.altero.pugpigbolt.net.paywall.ZephrPaywallManager;
import com.altero.pugpigbolt.net.tokenmigrator.TokenMigrator;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.toast.ToastManager;
import com.altero.pugpigbolt.ui.tooltips.TooltipManager;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.ClassUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.MatcherExtKt;
import com.altero.pugpigbolt.util.PersistentKVStore;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.viewmodel.ScrollPosition;
import com.altero.pugpigbolt.work.BoltWorker;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * `INSTANCE` is the only enum constant, so Java guarantees one instance of this state per class
 * loader. The static helpers below all reach it through `INSTANCE`.
 */
public enum App {

    INSTANCE;

    /**
     * One shared HTTP client. `init` passes it to `NewDownloader`, so downloads use its connection
     * pool.
     */
    public static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Appended to `sourceBaseUrl` in `init` to form the storefront URL. The cached copy of that
     * page is what the storefront version is read from.
     */
    public static final String BOLT_STOREFRONT_PATH = "/bolt_storefront.html";
    /**
     * Appended to `sourceBaseUrl` in `init` to form the timeline URL. The version lookups use it
     * as a cache key.
     */
    public static final String BOLT_TIMELINE_PATH = "/bolt_timeline.html";
    /**
     * Group 1 captures the text after the marker, up to the closing quote. It allows word
     * characters, dots, plus signs and hyphens. For example, a line containing 'Bolt Timeline
     * Version: 2.10.1-rc' yields "2.10.1-rc".
     */
    private static final Pattern boltTimelineVersionRegex = Pattern.compile("'Bolt Timeline Version: ([\\w.+\\-]+)'");

    /**
     * Held weakly so this singleton never keeps a destroyed activity alive. It is set or cleared
     * through `setForegroundActivity`.
     */
    private WeakReference<Activity> foregroundActivity;
    /**
     * Held weakly, like the foreground reference. It is cleared by passing null to
     * `setTopmostActivity`.
     */
    private WeakReference<Activity> topmostActivity;

    //
    //  Common
    //

    public final Executor backgroundExecutor = Executors.newFixedThreadPool(4, r -> new Thread(r, "com.altero.bolt.backgroundpool"));
    /**
     * Fair mode makes threads blocked in `awaitReady` acquire it in arrival order. `init` locks it
     * before setting any state and unlocks it only after startup completes.
     */
    private final ReentrantLock startupLock = new ReentrantLock(true);

    /**
     * Filled once during `init` from the config's custom modules. `getTokenMigrators` returns a
     * copy, so callers cannot change this list.
     */
    private final ArrayList<TokenMigrator> tokenMigrators = new ArrayList<>();

    public ToastManager toastManager;
    public TooltipManager tooltipManager;
    public String sourceBaseUrl;
    /**
     * Given the same value as `sourceBaseUrl` during `init`.
     */
    public String localBaseUrl;

    //
    // Data
    //

    private AdProvider adProvider;
    /**
     * Created in `addAnalyticsProviders` before the consent, push and notification steps, all of
     * which read it.
     */
    private AnalyticsDispatcher analytics;
    private AudioPreferences audioPreferences;
    private Auth auth;
    private PaywallManager paywallManager;
    private BoltConfig config;
    public BoltTheme theme;
    public BoltTheme darkTheme;
    private BroadcastReceiver languageChangeReceiver;
    private CatalogFeed catalogFeed;
    private Context applicationContext;
    /**
     * Scoped to the live domain and also installed as the JVM default `CookieHandler`.
     */
    private DownloaderCookieManager cookieManager;
    private Device device;
    private EditionLibrary editionLibrary;
    private LocalBroadcastManager localBroadcastManager;
    private Log log;
    private NewDownloader downloader;
    /**
     * Backed by webstore.json in internal storage. `getFollowingUrl` reads the "/my/<type>"
     * entries from it.
     */
    public PersistentKVStore kvStore;
    private Share share;
    private String boltStorefrontHtmlUrl;
    private String boltTimelineHtmlUrl;
    private String boltPropertiesUrl;
    /**
     * Its `collectOnMain` callback, registered in `init`, drives config bundle upgrades and the
     * minimum build version check.
     */
    private BoltPropertiesCache boltPropertiesCache;

    /**
     * Set to true only by `sendInstalledVersionEvents`, when no previously installed version has
     * been stored.
     */
    public boolean isFirstOpen;

    public Session session;

    /**
     * Starts as null. Every call to `getBoltTimelineOrStorefrontVersion` overwrites it, with null
     * if no version is found.
     */
    private static String memoizedBoltTimelineOrStorefrontVersion = null;

    /**
     * Minimal setup for tests: only the context, the settings and a 512 KB non-debug log. Every
     * other getter returns null afterwards.
     */
    public void initForTesting(Context context) {
        applicationContext = context;
        UserDefaults.settings = applicationContext.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);
        log = new Log(applicationContext, "PugpigBolt", 524288, false);
    }

    /**
     * Only the first call does any work: once `applicationContext` is set, later calls fall
     * straight through. Steps are ordered by dependency. Settings come before the bundle version
     * is read, analytics before consent and notification status, and the config before the
     * paywall, downloader and URLs.
     */
    public void init(Context context, String appname) {
        if (this.applicationContext == null) {
            // The lock is taken before any field is assigned, so threads in `awaitReady` wait for
            // the whole sequence rather than seeing part of it.
            startupLock.lock();

            // Set up early bits of App data model, also needed for Test contexts.
            this.applicationContext = context;
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // Runs when the system locale changes. It re-resolves the active bundle's locales and
            // reloads the localized string overrides used by `StringUtils`.
            languageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Refresh locales and localized strings when the system language changes.
                    BoltBundle.activeBundle.revalidateLocales();
                    StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
                }
            };
            // Registered on the context passed to `init` and never unregistered, so it lasts as
            // long as that context.
            context.registerReceiver(languageChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

            // Must come before anything that reads settings, for example
            // `activeConfigurationVersion` in the bundle selection below.
            UserDefaults.settings = applicationContext.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);

            // Setup Log
            log = new Log(applicationContext, "PugpigBolt", AppUtils.isDebugMode() ? 512 * 1024 : 4 * 1024 * 1024, AppUtils.isDebugMode());

            // Setup device
            device = new Device(context);

            // Built with the broadcast manager created above.
            session = new Session(context, localBroadcastManager);
            // Setup share
            share = new Share(context, appname);

            // Turn on debugging for console visibility
            if (AppUtils.isDebugMode()) {
                log.i("debug mode");
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Setup firebase
            AppFirebase.initialise();

            // Setup audio downloader
            initAudio();

            // Setup tooltip manager
            tooltipManager = new TooltipManager();

            // Setup the toast manager
            toastManager = new ToastManager();

            // Picks the bundle version to load. For example, stored 12 with base 15 reverts to 0
            // and stores 0. Stored 20 with base 15 keeps 20, unless config updates are disallowed.
            // In that case 0 is loaded but the stored 20 is left as it is.
            int versionToUse;
            try {
                versionToUse = App.activeConfigurationVersion();

                // If the base bundle is newer than the active dynamic bundle, revert to the base
                if (versionToUse != 0 && App.getBaseConfigVersion() > versionToUse) {
                    // This is a debug-level log line; nothing is shown to the user.
                    log.d("WARNING: Reverting to stock bundle " + App.getBaseConfigVersion() + " because active dynamic bundle " + versionToUse + " is older.");

                    // Stores 0 so the next launch does not try the older dynamic bundle again.
                    App.setActiveConfigurationVersion(0);
                    versionToUse = 0;
                }

                // Use the stock bundle when config updates are not allowed
                if (!AppUtils.allowConfigUpdates()) {
                    // This override is not stored, so the active configuration version in settings
                    // keeps its value.
                    versionToUse = 0;
                }

                // Loads the bundle, config and themes. Any failure in them jumps to the catch
                // below.
                this.setActiveBundle(versionToUse);

            } catch (Exception e) {
                // If dynamic bundle failed to load at startup, revert to stock.
                versionToUse = App.activeConfigurationVersion();
                // The stored version is read again. If it is 0, the stock bundle itself failed and
                // there is nothing to fall back to, so the exception is rethrown and startup
                // stops.
                if (versionToUse == 0) {
                    throw e;
                } else {
                    log.d("ERROR: failed to load dynamic bundle " + App.activeConfigurationVersion() + " at startup. Reverting to stock bundle.\n" + e);

                    // Stores 0 and loads the stock bundle. If that load also throws, the exception
                    // propagates out of `init`.
                    App.setActiveConfigurationVersion(0);
                    this.setActiveBundle(App.activeConfigurationVersion());
                }
            }

            // Each custom module name is resolved against the custom package as a `TokenMigrator`.
            // Null results are skipped.
            for (String customModule : getConfig().customModules) {
                TokenMigrator migrator = ClassUtils.instanceFromName(customModule, "com.altero.pugpigbolt.net.custom", TokenMigrator.class);
                if (migrator != null) {
                    tokenMigrators.add(migrator);
                }
            }

            // Reset sandbox state before other state is loaded.
            SandboxReset.sharedInstance().onApplicationCreate(context);

            ReviewManager.trackLaunch();

            // Created here, but its providers are added only after the downloader and library
            // exist.
            auth = new Auth();

            // Setup Analytics
            addAnalyticsProviders();
            // With no consent provider configured, the ad provider loads at once. Otherwise the
            // current status and analytics flag become the baseline that `applyConsentOutcome`
            // compares against. Ads then load now only when consent is obtained or not required.
            if (this.consentProvider == null) {
                loadAdProviderIfNeeded();
            } else {
                lastConsentStatus = consentProvider.getConsentStatus();
                lastAnalyticsEnabled = analytics.isEnabled();
                // Every ConsentUpdated broadcast re-evaluates consent through
                // `applyConsentOutcome`.
                AppBroadcastReceiver.register(context, AppBroadcastReceiver.Action.ConsentUpdated, bundle -> {
                    applyConsentOutcome();
                });
                if (lastConsentStatus == ConsentProvider.Status.obtained || lastConsentStatus == ConsentProvider.Status.not_required) {
                    loadAdProviderIfNeeded();
                }
            }

            // The push dispatcher is set only when a configured provider matching the push key
            // implements `Push`. Only then is an FCM token requested.
            if (analytics.pushDispatcher != null) {
                AppFirebaseMessagingService.getFCMToken();
            }

            BoltConfig boltConfig = getConfig();

            // Setup the appropriate paywall manager
            BoltConfig.Paywall paywall = boltConfig.paywall;
            // The switch has no default branch, so any other paywall type leaves `paywallManager`
            // null.
            switch (paywall.type) {
                case standard:
                    paywallManager = new StandardPaywallManager(paywall);
                    break;
                case metered:
                    paywallManager = new MeteredPaywallManager(paywall);
                    break;
                case zephr:
                    // For the zephr type, the parameters object is cast directly. Parameters of
                    // any other class would throw `ClassCastException` here.
                    paywallManager = new ZephrPaywallManager((ZephrPaywallParameters) paywall.parameters);
                    break;
            }

            // When dark mode is offered, the user's stored choice is applied. Its default is to
            // follow the system.
            if (boltConfig.darkModeIsAvailable()) {
                AppCompatDelegate.setDefaultNightMode(App.userDarkmodeSetting());
            } else {
                // Force Light Mode irrespective of the OS theme setting, when Dark Mode is unavailable.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            // Setup the downloader and its cache
            log.d("Starting downloader service...");
            // Prefers a directory on external cache storage. `getCacheFile` returns null if
            // neither cache location can be created.
            File cacheDir = getCacheFile("/bolt_cache/");
            File cacheMetricsFile = getInternalFilesDir("boltCacheMetrics.json");
            Cache downloadCache = new Cache(cacheDir, cacheMetricsFile);
            // These headers are sent on every request made by the downloader.
            Headers downloadHeaders = new Headers.Builder()
                    .set("User-Agent", WebViewHelper.getUserAgent())
                    .set("X-Pugpig-Bolt-Reader", "true")
                    .build();

            // Installed as the process default `CookieHandler`, so any code using it shares the
            // downloader's cookies.
            cookieManager = new DownloaderCookieManager(boltConfig.liveDomain);
            CookieHandler.setDefault(cookieManager);
            downloader = new NewDownloader(okHttpClient, downloadCache, downloadHeaders, cookieManager);

            // Load editions
            File libraryFile = getInternalFilesDir("library.json");
            File stateFile = getInternalFilesDir("editionUserState.json");
            editionLibrary = new EditionLibrary(libraryFile, stateFile, downloader);
            //  Always keep the timeline catalog.
            editionLibrary.setForceKeepList(Set.of(Objects.requireNonNull(HttpUrl.get(boltConfig.timeLinesURL))));

            // Load catalog feed of timelines
            catalogFeed = new CatalogFeed(boltConfig.timeLinesURL, downloader);

            // Persistent key-value store for web content
            kvStore = new PersistentKVStore(getInternalFilesDir("webstore.json"));

            // Needs `analytics`, because a status change is reported as an event.
            updateNotificationStatus();

            // Finish auth setup
            auth.addProviders();
            // A config without a bookmarks URL passes null.
            SavedStories.observeAuthorisation(
                    auth,
                    boltConfig.bookmarksURL == null ? null : HttpUrl.get(boltConfig.bookmarksURL)
            );

            // An AuthorisationUpdated broadcast of type userinfo prompts listeners to refresh user
            // info now that providers are in place.
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", Authorisation.ChangeType.userinfo);
            AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);

            // Both base URLs point at the live domain from the config.
            sourceBaseUrl = localBaseUrl = "https://" + boltConfig.liveDomain;
            boltTimelineHtmlUrl = sourceBaseUrl + BOLT_TIMELINE_PATH;
            boltStorefrontHtmlUrl = sourceBaseUrl + BOLT_STOREFRONT_PATH;
            // Properties come from the config domain resource, not the live domain.
            boltPropertiesUrl = "https://" + applicationContext.getString(R.string.config_domain) + "/bolt_properties.json";
            boltPropertiesCache = new BoltPropertiesCache();
            // Runs on the main thread each time properties are delivered. First it may trigger a
            // config bundle update for the selected experiment version. Then it compares the
            // running build with the platform's minimum: for example, current 3.4.0 against
            // minimum 3.5.0 compares below zero, so the update message is shown.
            boltPropertiesCache.collectOnMain(properties -> {
                UpgradeCheck.updateConfigBundleIfNecessary(BoltPropertiesKt.selectExperimentVersion(properties));

                var supportedBuildVersions = properties.getMinSupportedBuildVersions();
                if (supportedBuildVersions != null) {
                    // The platform resource selects the minimum. "amazon" and "rawapk" have their
                    // own entries, and any other value uses the Google Play minimum.
                    var minSupportedBuildVersion = switch (getContext().getString(R.string.platform)) {
                        case "amazon" -> supportedBuildVersions.getAmazon();
                        case "rawapk" -> supportedBuildVersions.getRawapk();
                        default -> supportedBuildVersions.getGoogleplay();
                    };

                    // Skip the check when no minimum version is given
                    if (!minSupportedBuildVersion.isEmpty()) {
                        // Taken from the `app_version_name` resource.
                        var currentBuildVersion = getVersionName();
                        if (StringUtils.versionCompare(currentBuildVersion, minSupportedBuildVersion) < 0) {
                            UpgradeCheck.showUpdateMessage(currentBuildVersion, minSupportedBuildVersion);
                        }
                    }
                }
            });

            // From here, we have a valid config, and the application is nominally starting up

            sendInstalledVersionEvents();

            // Cleanup orphaned editions.
            editionLibrary.runGarbageCollection();
            // Works on a background thread, so startup does not wait for it.
            clearExpiredScrollPositions();

            //  Boot background updates
            BoltWorker.startBackgroundUpdate();

            // Done with main startup thread.  Anything using the locks and facilities set up during App init are now unblocked.
            log.d("App initialised");
            log.i("User-agent: %s", WebViewHelper.getDefaultUserAgent());

            // Unlocked after all setup and before the AppIsReady broadcast, so receivers of that
            // broadcast that call `awaitReady` do not block.
            startupLock.unlock();

            // Now ready.  Post a notification and get out of the way.
            log.d("App ready");
            // The broadcast carries no extras.
            AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.AppIsReady,null);
        }
    }

    /**
     * Takes a snapshot of the keys on the calling thread, then parses scroll-position entries on
     * the background pool. Expired entries are removed with a single `apply`. A key whose value
     * cannot be read as a string falls back to "{}".
     */
    private void clearExpiredScrollPositions() {
        Set<String> keys = new HashSet<>(UserDefaults.settings.getAll().keySet());

        backgroundExecutor.execute(() -> {
            SharedPreferences.Editor editor = UserDefaults.settings.edit();
            for (String key : keys) {
                if (key.startsWith(ScrollPosition.getUserDefaultsKeyPrefix())) {
                    ScrollPosition scrollPosition = new ScrollPosition(UserDefaults.settings.getString(key, "{}"));
                    if (scrollPosition.getHasExpired()) {
                        editor.remove(key);
                    }
                }
            }
            editor.apply();
        });
    }

    /**
     * Audio preferences, the player cache and the download manager are set up once, during `init`.
     */
    private void initAudio() {
        audioPreferences = new AudioPreferences(getContext());
        AudioPlayerCache.initialise();
        AudioDownloadManager.initialise();
    }

    /**
     * Handles three cases. With no stored version, this is the first open. A stored version that
     * differs from the current one counts as an update. A matching version does nothing. For
     * example, stored "3.1" with current "3.2" fires `trackAppUpdated` and stores "3.2".
     */
    private void sendInstalledVersionEvents() {
        String currentVersionName = App.getVersionName();
        String lastOpenedVersionName = UserDefaults.settings.getString("com.altero.bolt.lastknowninstalledversion", null);

        if (lastOpenedVersionName != null) {
            // This is an update from one version to another (may be the same version)
            if (!lastOpenedVersionName.equals(currentVersionName)) {
                getAnalytics().trackAppUpdated();
                UserDefaults.settings.edit().putString("com.altero.bolt.lastknowninstalledversion", currentVersionName).apply();
            }
        } else {
            // Handle special case of first opening the app
            isFirstOpen = true;
            getAnalytics().trackAppFirstOpen();
            UserDefaults.settings.edit().putString("com.altero.bolt.lastknowninstalledversion", currentVersionName).apply();
        }
    }

    // Convenience accessor for the app id.
    public static String getAppId() { return App.getContext().getString(R.string.app_id); }

    //
    // fill in variables from json config
    //
    private void setActiveBundle(int configVersion) {
        // Load the config from specified version or stock if 0
        BoltBundle.activeBundle = new BoltBundle(configVersion);
        // Overrides are loaded before the config and themes are built from the same bundle.
        StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
        config = new BoltConfig(BoltBundle.activeBundle);
        theme = new BoltTheme(BoltBundle.activeBundle, config, "theme.json");

        // The dark theme is built only when the config's settings include "darkmode". Otherwise
        // `darkTheme` keeps its current value, which is null on the first load.
        var hasDarkMode = config.hasSettingsItem("darkmode");
        if (hasDarkMode) {
            darkTheme = new BoltTheme(BoltBundle.activeBundle, config, "darkTheme.json");
        }
    }

    //
    //  Locale Handling
    //
    static public void setLocaleForActivity(Activity activity) {
        // Does nothing when the bundle has no preferred locale. Otherwise it applies the locale to
        // both the activity and the application context.
        if (BoltBundle.activeBundle.preferredLocale != null) {
            setLocale(activity, BoltBundle.activeBundle.preferredLocale);
            setLocale(INSTANCE.getContext(), BoltBundle.activeBundle.preferredLocale);
        }
    }

    /**
     * Changes the resources' configuration in place, including layout direction. A right-to-left
     * locale therefore also flips the layout.
     */
    static public void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    //
    // Access to data model via getters.
    //

    // File in the app's internal files directory
    private File getInternalFile(Context context, String filename) {
        // `appendPath` joins the files directory and the name. The file itself is not created
        // here.
        return new File(FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), filename));
    }

    /**
     * Each key maps to its own file in internal storage.
     */
    public TextStore getTextStore(String key) { return new TextStore(getInternalFile(this.applicationContext, key)); }

    //
    //  Advertising and consent.
    //
    public ConsentProvider consentProvider;
    /**
     * The baseline for change detection in `applyConsentOutcome`. It is updated only when tracking
     * is allowed.
     */
    private ConsentProvider.Status lastConsentStatus;
    /**
     * The analytics enabled state as last reported by `applyConsentOutcome`.
     */
    private boolean lastAnalyticsEnabled;
    /**
     * The first consent entry in the config wins. Later ones are recorded as non-fatal errors and
     * ignored. The class to load always comes from the config's `consentProvider` name; the entry
     * passed in only supplies its parameters.
     */
    private void addConsentProvider(BoltConfig.ThirdPartyAnalyticsConfig config) {
        if (consentProvider != null) {
            trackNonFatalException(new IllegalArgumentException("Malformed configuration - multiple consent providers."));
            return;
        }

        String key = this.getConfig().consentProvider;
        if (!TextUtils.isEmpty(key)) {
            consentProvider = ClassUtils.instanceFromName(key, "com.altero.pugpigbolt.modules", ConsentProvider.class, config);
            if (consentProvider == null) {
                getLog().d("Couldn't initialise consent provider %s: not available", key);
            }
        }
    }

    /**
     *  Publish any implications of the latest consent outcome.
     *
     *  If the consent provider confirms that content and analytics can be enabled,
     *  as well as starting the ad provider, this process should enable third-party
     *  analytics operation.
     */
    public void applyConsentOutcome() {
        // Runs on the main thread. It returns early, without updating the baseline, unless consent
        // is obtained or not required. In strict mode, analytics is enabled only when no consent
        // was rejected; other modes always enable it. For example, strict mode with one rejection
        // gives `setEnabled(false)`.
        runOnMainThread(() -> {
            var newConsentStatus = consentProvider.getConsentStatus();
            var canLoadTracking = newConsentStatus == ConsentProvider.Status.obtained || newConsentStatus == ConsentProvider.Status.not_required;
            if (!canLoadTracking) return;
            loadAdProviderIfNeeded();

            BoltConfig.ConsentMode consentMode = getConfig().consentMode;
            boolean hasGivenConsent = !consentProvider.hasRejectedAnyConsent();
            boolean newAnalyticsEnabled = consentMode == BoltConfig.ConsentMode.strict ? hasGivenConsent : true;
            analytics.setEnabled(newAnalyticsEnabled);

            // Report the consent outcome if it has changed meaningfully since last time.
            if (newConsentStatus != lastConsentStatus || lastAnalyticsEnabled != newAnalyticsEnabled) {
                // The third argument is true when any consent was rejected.
                analytics.trackConsentUpdated(consentMode, newConsentStatus, !hasGivenConsent);
            }

            lastConsentStatus = newConsentStatus;
            lastAnalyticsEnabled = newAnalyticsEnabled;
        });
    }

    /**
     * Does nothing once an ad provider exists. If the resource is empty or no provider is created,
     * the field stays null and the next call tries again.
     */
    public void loadAdProviderIfNeeded() {
        // Bootstrap ad provider
        if (adProvider == null) {
            Resources resources = getContext().getResources();
            String providerName = resources.getString(R.string.ad_provider);
            if (!TextUtils.isEmpty(providerName)) {
                adProvider = ClassUtils.instanceFromName(providerName, "com.altero.pugpigbolt.modules", AdProvider.class);
            }
        }
    }

    //
    //  Third-Party Analytics
    //

    private void addAnalyticsProviders() {
        // A new dispatcher is created first. Providers from the main config are added, then the
        // aggregate ones, and `providersLoaded` is called only after both sets.
        analytics = new AnalyticsDispatcher();
        addAnalyticsProviders(getConfig().thirdPartyConfig, false);
        addAnalyticsProviders(getConfig().thirdPartyAggregateConfig, true);
        analytics.providersLoaded();
    }

    /**
     * Visits each provider entry in a fixed order. That order decides which consent entry wins and
     * which `Push` provider becomes the push dispatcher. Entries that are consent providers go to
     * `addConsentProvider` instead.
     */
    private void addAnalyticsProviders(BoltConfig.ThirdPartyIntegrationProvidersConfig config, boolean isAggregate) {
        if (config.adobe != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAdobe, config.adobe, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.alchemer != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAlchemer, config.alchemer, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.amplitude != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAmplitude, config.amplitude, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.analyticsEdge != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsEdge, config.analyticsEdge, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.appsFlyer != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsAppsFlyer, config.appsFlyer, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.blueconic != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsBlueconic, config.blueconic, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.braze != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsBraze, config.braze, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.chartbeat != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsChartbeat, config.chartbeat, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.chromecast != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.Chromecast, config.chromecast, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.comScore != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsComScore, config.comScore, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.customerIO != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsCustomerIO, config.customerIO, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        // This entry is a consent provider, not an analytics one.
        if (config.didomi != null) {
            addConsentProvider(config.didomi);
        }

        if (config.dotmetrics != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsDotmetrics, config.dotmetrics, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.facebook != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsFacebook, config.facebook, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.firebase != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsFirebase, config.firebase, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.googleTagManager != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsGoogleTagManager, config.googleTagManager, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.googleUMP != null) {
            addConsentProvider(config.googleUMP);
        }

        if (config.gemius != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsGemius, config.gemius, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.iubenda != null) {
            addConsentProvider(config.iubenda);
        }

        if (config.marfeel != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsMarfeel, config.marfeel, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.marigold != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsMarigold, config.marigold, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.matomo != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsMatomo, config.matomo, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.media24 != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsMedia24, config.media24, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.mixpanel != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsMixPanel, config.mixpanel, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.nielsen != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsNielsen, config.nielsen, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.nineADC != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsNineADC, config.nineADC, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.omniture != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsOmniture, config.omniture, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.oneSignal != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsOneSignal, config.oneSignal, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.clarity != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsClarity, config.clarity, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.cleverPush != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsCleverPush, config.cleverPush, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.oneTrust != null) {
            addConsentProvider(config.oneTrust);
        }

        if (config.permutive != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsPermutive, config.permutive, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.pushly != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsPushly, config.pushly, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.rta != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsRTA, config.rta, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.segment != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsSegment, config.segment, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.snowplow != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsSnowplow, config.snowplow, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.sourcepoint != null) {
            addConsentProvider(config.sourcepoint);
        }

        if (config.tealium != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsTealium, config.tealium, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.urbanAirship != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.AnalyticsUrbanAirship, config.urbanAirship, this.config.pushProvider, isAggregate, config.allowedEvents);
        }

        if (config.viafoura != null) {
            addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key.Viafoura, config.viafoura, this.config.pushProvider, isAggregate, config.allowedEvents);
        }
    }

    /**
     * A provider is created only if the config lists its key name. The class is loaded from the
     * modules package by that name, with the config and aggregate flag as constructor arguments.
     * The first matching `Push` provider whose key equals the push provider name becomes the
     * dispatcher.
     */
    private void addAnalyticsProvider(BoltConfig.ThirdPartyIntegrationProvidersConfig.Key key, BoltConfig.ThirdPartyAnalyticsConfig config, String push, boolean isAggregate, Map<String, Set<String>> allowedEvents) {
        String keyName = key.name();
        if (this.config.hasProvider(keyName)) {
            AnalyticsProvider integration = ClassUtils.instanceFromName(keyName, "com.altero.pugpigbolt.modules", AnalyticsProvider.class, config, isAggregate);
            if (integration != null) {
                // `allowedEvents` may have no entry for this key, in which case null is passed.
                analytics.addProvider(keyName, integration, allowedEvents.get(keyName));
                if (analytics.pushDispatcher == null && keyName.equals(push) && integration instanceof Push) {
                    analytics.pushDispatcher = (Push)integration;
                }
            }
        } else {
            getLog().d("Couldn't initialise analytics provider %s: not available", keyName);
        }
    }

    // Cached notification permission state, loaded from settings if not yet known.
    private static String activeNotificationState = null;
    /**
     * Loaded lazily from settings, defaulting to "unknown". `updateNotificationStatus` replaces it
     * during `init`.
     */
    public static String getActiveNotificationState() {
        if (activeNotificationState == null) {
            activeNotificationState = UserDefaults.settings.getString("com.altero.bolt.notificationAllowedStatus", "unknown");
        }
        return activeNotificationState;
    }

    /**
     * Compares the system's notification setting with the stored value. On a change, it writes the
     * new value with a synchronous `commit` and reports it. For example, the first run goes from
     * "unknown" to "authorised" and fires one event.
     */
    private void updateNotificationStatus() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(App.this.getContext());
        activeNotificationState = manager.areNotificationsEnabled() ? "authorised" : "denied";
        String prevStatus = UserDefaults.settings.getString("com.altero.bolt.notificationAllowedStatus", "unknown");
        if (!activeNotificationState.equals(prevStatus)) {
            UserDefaults.settings.edit().putString("com.altero.bolt.notificationAllowedStatus", activeNotificationState).commit();
            analytics.trackNotificationStatusChange(activeNotificationState);
        }
    }

    /**
     * Read from app resources, so it matches the build rather than the package manager.
     */
    public static int getVersionCode() {
        return INSTANCE.getContext().getResources().getInteger(R.integer.app_version_code);
    }

    public static String getVersionName() {
        return INSTANCE.getContext().getResources().getString(R.string.app_version_name);
    }

    /**
     * The stock bundle version. `init` compares the stored dynamic version against it.
     */
    public static int getBaseConfigVersion() {
        return INSTANCE.getContext().getResources().getInteger(R.integer.app_base_config_version);
    }

    /**
     * Returns null until `init` or `initForTesting` has run.
     */
    public static Context getContext() { return INSTANCE.applicationContext; }

    public static void setForegroundActivity(Activity activity) {
        if (activity == null) {
            INSTANCE.foregroundActivity = null;
            return;
        }

        INSTANCE.foregroundActivity = new WeakReference<>(activity);
    }

    /**
     * Returns null when nothing is set or the activity has been collected.
     */
    public static Activity foregroundActivity() {
        Activity activity = null;
        if (INSTANCE.foregroundActivity != null) {
            activity = INSTANCE.foregroundActivity.get();
        }

        return activity;
    }

    public static void setTopmostActivity(Activity activity) {
        if (activity == null) {
            INSTANCE.topmostActivity = null;
            return;
        }

        INSTANCE.topmostActivity = new WeakReference<>(activity);
    }

    public static Activity topmostActivity() {
        Activity activity = null;
        if (INSTANCE.topmostActivity != null) {
            activity = INSTANCE.topmostActivity.get();
        }

        return activity;
    }


    /**
     * Runs inline on the main thread and posts otherwise, so callers cannot rely on it being
     * asynchronous.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    public static void runDelayedOnMainThread(Runnable runnable, int milliseconds) {
        // Post to a handler on the main looper
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, milliseconds);
    }

    public static SharedPreferences getSharedPreferences() { return UserDefaults.settings; }
    public static AudioPreferences getAudioPreferences() { return INSTANCE.audioPreferences; }
    public static Log getLog() { return INSTANCE.log; }
    public static LocalBroadcastManager getBroadcastManager() { return INSTANCE.localBroadcastManager; }
    public static CatalogFeed getCatalogFeed() { return INSTANCE.catalogFeed; }
    public static BoltConfig getConfig() { return INSTANCE.config; }
    public static Share getShare() { return INSTANCE.share; }
    public static NewDownloader getDownloader() { return INSTANCE.downloader; }
    public static EditionLibrary getEditionLibrary() { return INSTANCE.editionLibrary; }
    public static AnalyticsDispatcher getAnalytics() { return INSTANCE.analytics; }
    public static AdProvider getAdProvider() { return INSTANCE.adProvider; }
    public static Device getDevice() { return INSTANCE.device; }
    /**
     * Returns the dark theme only when it was loaded and the app is currently in dark mode.
     */
    public static BoltTheme getTheme() {
        // Swap theme here based on dark-vs-light.
        var active = INSTANCE;
        return active.darkTheme != null && AppUtils.isAppInDarkmode() ? active.darkTheme : active.theme;
    }

    public static Auth getAuth() { return INSTANCE.auth; }
    public static PaywallManager getPaywallManager() { return INSTANCE.paywallManager; }

    /**
     * The path is appended as given, so it should start with "/".
     */
    static public String liveDomainUrl(String path) { return INSTANCE.sourceBaseUrl + path; }
    static public String getBoltTimelineHtmlUrl() { return INSTANCE.boltTimelineHtmlUrl; }
    static public String getBoltStorefrontHtmlUrl() { return INSTANCE.boltStorefrontHtmlUrl; }
    static public String getBoltPropertiesUrl() { return INSTANCE.boltPropertiesUrl; }
    static public BoltPropertiesCache getBoltPropertiesCache() { return INSTANCE.boltPropertiesCache; }

    /**
     * Reads the cached file for the URL line by line and returns the first version the regex
     * captures. A missing file or read error gives an empty result.
     */
    @NonNull
    private static Optional<String> extractBoltTimelineVersionFrom(String boltTimelineUrl) {
        HttpUrl url = HttpUrl.parse(boltTimelineUrl);
        File cacheFile = INSTANCE.downloader.getCache().cacheFileFor(url);
        try (Stream<String> stream = Files.lines(cacheFile.toPath())) {
            return stream.flatMap(s -> {
                Matcher matcher = boltTimelineVersionRegex.matcher(s);
                if (MatcherExtKt.findSafely(matcher)) {
                    return Optional.of(MatcherExtKt.groupSafely(matcher, 1)).stream();
                } else {
                    return Stream.empty();
                }
            }).findFirst();
        } catch (IOException | UncheckedIOException e) {
            return Optional.empty();
        }
    }

    /**
     * Returns either the storefront or timeline version, which ever is higher.
     * Returns the default "???" if neither version can be found.
     */
    @NonNull
    public static String getBoltTimelineOrStorefrontVersion() {
        // Takes the higher of the two versions according to `versionCompare`. If neither is found,
        // the memo becomes null and "???" is returned.
        memoizedBoltTimelineOrStorefrontVersion = Stream.of(
                extractBoltTimelineVersionFrom(getBoltTimelineHtmlUrl()),
                extractBoltTimelineVersionFrom(getBoltStorefrontHtmlUrl()))
                .flatMap(Optional::stream)
                .max(StringUtils::versionCompare)
                .orElse(null);
        return getMemoizedBoltTimelineOrStorefrontVersion();
    }

    /**
     * Finds the bolt timeline version from the cached html.
     *
     * @return The version or "???" if there is any issue finding the file or extracting the version.
     */
    @NonNull
    public static String getBoltTimelineVersion() {
        return extractBoltTimelineVersionFrom(getBoltTimelineHtmlUrl()).orElse("???");
    }

    /**
     * Finds the bolt storefront version from the cached html.
     *
     * @return The version or "???" if there is any issue finding the file or extracting the version.
     */
    @NonNull
    public static String getBoltStorefrontVersion() {
        return extractBoltTimelineVersionFrom(getBoltStorefrontHtmlUrl()).orElse("???");
    }

    /**
     * Returns null until a lookup has found a version.
     */
    @Nullable
    public static String getMemoizedBoltTimelineOrStorefrontVersionIfKnown() {
        return memoizedBoltTimelineOrStorefrontVersion;
    }

    /**
     * A version of getBoltTimelineOrStorefrontVersion that memoizes its value. This is used to store
     * the bolt timeline or storefront version so that it persists across web view navigation.
     *
     * @return A value for the bolt timeline or storefront version previously set by a call to getBoltTimelineOrStorefrontVersion or "???".
     */
    @NonNull
    public static String getMemoizedBoltTimelineOrStorefrontVersion() {
        if (memoizedBoltTimelineOrStorefrontVersion != null) {
            return memoizedBoltTimelineOrStorefrontVersion;
        } else {
            return "???";
        }
    }

    /// Get the URL for a config bundle's `bundle.zip` file, using the config domain
    /// and the platform name.
    static public String getConfigurationUrlForVersion(int version) {
        return "https://" + INSTANCE.applicationContext.getString(R.string.config_domain) + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/bundle.zip";
    }

    static public String getSearchUrl(String type, String searchTerm) {
        // Neither the type nor the search term is encoded here.
        return INSTANCE.sourceBaseUrl + "/search/item/" + type + "/" + searchTerm + ".json";
    }

    /**
     * Reads the stored JSON for "/my/<type>", falling back to a fixed default when there is none.
     * `Uri.encode` then leaves the listed characters unescaped while the type segment is fully
     * encoded.
     */
    static public String getFollowingUrl(String type) {
        var storedJson = INSTANCE.kvStore.get("/my/" + type);
        if (storedJson == null) storedJson = "e30K";
        var urlEncodedJson = Uri.encode(storedJson, "$&+,;'=/");
        return INSTANCE.sourceBaseUrl + "/search/my/" + Uri.encode(type) + "/" + urlEncodedJson + "/-ALL_POSTS_THAT_MATCH.json";
    }

    static public String getLiveDomain() { return INSTANCE.config.liveDomain; }

    /**
     * Blocks while `init` holds the lock, then releases it at once. The lock is reentrant, so a
     * call made from the `init` thread does not block.
     */
    public static void awaitReady() {
        try {
            INSTANCE.startupLock.lock();
        } finally {
            INSTANCE.startupLock.unlock();
        }
    }

    /**
     * Also reports false for the short time a waiter in `awaitReady` holds the lock.
     */
    public static boolean isReady() {
        return !INSTANCE.startupLock.isLocked();
    }

    /**
     * Forms the union of the selected timelines across all sets; duplicates collapse.
     */
    static public HashSet<String> getTimelineSets() {
        HashSet<String> selectedTimelinesets = new HashSet<String>();
        for (BoltConfig.TimelineSet ts : getConfig().timelineSets.values()) {
            selectedTimelinesets.addAll(ts.getSelected());
        }
        return selectedTimelinesets;
    }

    static public void setAdminModeCode(String code) {
        UserDefaults.settings.edit().putString("com.altero.pugpigbolt.adminmodecode", code).apply();
    }

    static public String getAdminModeCode() {
        return UserDefaults.settings.getString("com.altero.pugpigbolt.adminmodecode", "");
    }

    static public boolean isConfigurationModeActive() {
        return UserDefaults.settings.getBoolean("com.altero.pugpigbolt.configurationmode", false);
    }

    static public void setConfigurationModeActive(boolean active) {
        UserDefaults.settings.edit().putBoolean("com.altero.pugpigbolt.configurationmode", active).apply();
    }

    /**
     * 0 means the stock bundle.
     */
    static public int activeConfigurationVersion() {
        return UserDefaults.settings.getInt("com.altero.pugpigbolt.activeConfigurationVersion", 0);
    }

    static public void setActiveConfigurationVersion(int configVersion) {
        UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.activeConfigurationVersion", configVersion).apply();
    }

    /**
     * @return The current font size adjustment factor, where 1.0 corresponds to 100%.
     */
    static public double activeFontSize() {
        // Stored as a float. For example, 1.25 means 125%.
        return UserDefaults.settings.getFloat("com.altero.pugpigbolt.fontsize", 1f);
    }

    /**
     *  Configure a Font Size multiplication factor, where 1.0 corresponds to 100%.
     */
    static public void setActiveFontSize(double fontSize) {
        UserDefaults.settings.edit().putFloat("com.altero.pugpigbolt.fontsize", (float)fontSize).apply();
        // Listeners are told so they can re-apply the new size.
        AppBroadcastReceiver.sendBroadcast(getBroadcastManager(), AppBroadcastReceiver.Action.TextSizeChanged,null);
    }

    /**
     * @return The Dark Mode state override explicitly selected by the user.
     */
    public static int userDarkmodeSetting() {
        // Defaults to following the system setting.
        return UserDefaults.settings.getInt("com.altero.pugpigbolt.darkmode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    static public void setUserDarkmodeSetting(int mode) {
        UserDefaults.settings.edit().putInt("com.altero.pugpigbolt.darkmode", mode).apply();
    }

    public static boolean userAllowSpreadsSetting() {
        return UserDefaults.settings.getBoolean("com.altero.pugpigbolt.settings.allowspreads", true);
    }

    static public void setUserAllowSpreadsSetting(boolean allow) {
        UserDefaults.settings.edit().putBoolean("com.altero.pugpigbolt.settings.allowspreads", allow).apply();
    }

    public static void trackNonFatalException(Exception exception) {
        // When Firebase is unavailable, the exception is dropped.
        if ( AppFirebase.isFirebaseAvailable()) FirebaseCrashlytics.getInstance().recordException(exception);
    }

    //
    //  Utility
    //
    public static File getCacheFile(String name) {
        File file = INSTANCE.applicationContext.getExternalCacheDir();
        if (file != null) {
            file = new File(FileUtils.appendPath(file.getAbsolutePath(), name));
            file.mkdirs();
            if (!file.exists()) {
                file = null;
            }
        }

        if (file == null) {
            getLog().w("External Cache directory unavailable");
            file = INSTANCE.applicationContext.getCacheDir();
            if (file != null) {
                file = new File(FileUtils.appendPath(file.getAbsolutePath(), name));
                file.mkdirs();
                if (!file.exists()) {
                    file = null;
                }
            }
        }

        if (file == null) {
            getLog().w("Cache directory unavailable");
        }

        return file;
    }

    public static File getInternalFilesDir(String filename) {
        return INSTANCE.getInternalFile(INSTANCE.applicationContext, filename);
    }

    /**
     * An empty product id stops at once. The feed lookup is asynchronous. With no foreground
     * activity it retries once after 500 ms with `allowRetry` set to false, so there are at most
     * two attempts.
     */
    public static void buyFeedId(String feedId, boolean allowRetry) {
        // Look up the associated store product id
        String productId = App.getAuth().storeProductId(feedId);
        if (TextUtils.isEmpty(productId)) return;

        App.getCatalogFeed().getFeedByFeedId(feedId, feed -> {
            if (feed == null) return;

            Activity activity = App.foregroundActivity();
            if (activity == null) {
                // Try again after a brief pause to allow for activity to become available
                if (allowRetry) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> buyFeedId(feedId, false), 500);
                }
            } else {
                // Raise analytics event
                App.getAnalytics().trackSinglePurchaseSelected(productId,null);

                // Perform the purchase
                App.getAuth().storePurchase(activity, feed);
            }
        });
    }

    public static boolean handleDeepLink(Context context, Uri url) {
        return App.handleDeepLink(context, url, null);
    }

    public static boolean handleDeepLink(Context context, Uri url, @Nullable DeepLinkSource source) {
        return App.handleDeepLink(context, url, source, false);
    }

    /**
     * Matches the paths under /c/, /d/, /following/ and /t/.
     */
    public static boolean isInternalNonContent(Uri url) {
        String path = url.getPath();
        return path.startsWith("/c/") || path.startsWith("/d/") || path.startsWith("/following/") || path.startsWith("/t/");
    }

    /**
     * A null URL returns false; otherwise the result is always true. Storefront links open as a
     * new task stack. Other links go to an open `TabContainerActivity`, or start one. The source
     * defaults to "DeepLink".
     */
    public static boolean handleDeepLink(Context context, Uri url, @Nullable DeepLinkSource source, boolean storefront) {
        if (url == null) return false;

        // Setup the navigation intent carrying the destination URL
        Intent intent = new Intent(context, TabContainerActivity.class);
        intent.setData(url);
        intent.putExtra(NavigationExtKt.EXTRA_DEEP_LINK_SOURCE, source != null ? source : new DeepLinkSource("DeepLink"));

        if (!storefront) {
            Activity activity = App.foregroundActivity();

            // Hand the link to an open TabContainerActivity, otherwise start one
            if (activity instanceof TabContainerActivity) {
                ((TabContainerActivity)activity).handleDeepLink(intent);
            } else {
                context.startActivity(intent);
            }
        } else {
            TaskStackBuilder.create(context).addNextIntent(intent).startActivities();
        }
        return true;
    }

    public static List<TokenMigrator> getTokenMigrators() {
        // Returns an immutable copy, which rejects null elements.
        return List.copyOf(INSTANCE.tokenMigrators);
    }

    /**
     * `Parcelable` source info for a deep link. The story travels as its string form and is
     * rebuilt with the `Story` string constructor; an empty string stands for no story.
     */
    public static class DeepLinkSource implements Parcelable {
        public final Story story;
        public final String name;
        public final String tabGroup;
        public final String filterGroup;

        public DeepLinkSource(String name) {
            this(name, null, null, null);
        }

        public DeepLinkSource(String name, Story story) {
            this(name, story, null, null);
        }

        public DeepLinkSource(String name, Story story, String tabGroup, String filterGroup) {
            this.name = name;
            this.story = story;
            this.tabGroup = tabGroup;
            this.filterGroup = filterGroup;
        }

        protected DeepLinkSource(Parcel in) {
            // A null name comes back as "".
            name = Objects.requireNonNullElse(in.readString(), "");
            String storyString = in.readString();
            // An empty or null string gives a null story.
            story = !TextUtils.isEmpty(storyString) ? new Story(storyString) : null;
            tabGroup = in.readString();
            filterGroup = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the `Parcel` constructor.
            dest.writeString(name);
            dest.writeString(story != null ? story.toString() : "");
            dest.writeString(tabGroup);
            dest.writeString(filterGroup);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DeepLinkSource> CREATOR = new Creator<DeepLinkSource>() {
            @Override
            public DeepLinkSource createFromParcel(Parcel in) {
                return new DeepLinkSource(in);
            }

            @Override
            public DeepLinkSource[] newArray(int size) {
                return new DeepLinkSource[size];
            }
        };
    }
}
