/*
 * Hosts the tabbed UI: onCreate turns on edge-to-edge drawing, binds the layout, builds a
 * MultiStackNavController over the configured tabs starting from the tab name stored in shared
 * preferences, attaches standard and live mini audio player fragments, then observes the
 * onboarding flow state to route to login, onboarding or consent screens, or once Complete to the
 * launch deep link or a startup interstitial ad. The selected tab is written back on pause and on
 * state save. On resume an interstitial view may be shown first, after which the ad and tab
 * tooltips are scheduled. Later intents go through handleDeepLink, and the two boolean flags make
 * a handled deep link skip the next ad.
 */
package com.altero.pugpigbolt.ui.tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;

import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpigaudio.service.AudioServiceConnection;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.navigation.NavigationExtKt;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.views.InterstitialView;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;

import java.util.HashMap;
import java.util.Map;

public class TabContainerActivity extends BaseActivity {
    /**
     * True only for a fresh create; onCreate sets it from savedInstanceState so a recreated
     * activity never replays the launch intent.
     */
    private boolean shouldOpenIntentDeeplink;
    /**
     * One-shot suppression of the resume-time ad: cleared after a deep link is handled or after
     * the startup path already presented the ad, and set back to true by the resume callback.
     */
    private boolean canPresentInterstitialAdView;

    /**
     * Null until setUpNavigation runs, which is why isViewingContent, isTabBarVisible and navigate
     * test for null first.
     */
    public MultiStackNavController multiStackNavController;
    private ActivityTabcontainerBinding binding;
    private OnboardingFlowViewModel onboardingFlowViewModel;

    /**
     * When true the standard mini player is gone and requiredBottomInset stops treating either
     * player as covering the bottom inset.
     */
    private boolean isMiniplayerSuppressed = false;

    /**
     * Key in app-wide shared preferences rather than the instance bundle, so the last tab is
     * restored even on a fresh launch.
     */
    private final static String STATE_SELECTED_TAB_NAME = "TCSA_SELECTED_TAB_NAME";

    public TabContainerActivity() {
        super();

        shouldOpenIntentDeeplink = true;
        canPresentInterstitialAdView = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated, whose launch deep link was
        // already handled the first time.
        shouldOpenIntentDeeplink = savedInstanceState == null;
        onboardingFlowViewModel = new ViewModelProvider(this).get(OnboardingFlowViewModel.class);
        // Binding must exist before setUpNavigation reads its navigation bar and container, and
        // navigation must exist before onStartUp, whose observer calls navigate and reads the
        // current destination.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tabcontainer);
        binding.setTheme(App.getTheme());
        ViewGroupCompat.installCompatInsetsDispatch(binding.outerFrame);
        setUpNavigation();
        setUpMiniAudioPlayer();
        setUpLiveMiniAudioPlayer();
        onStartUp();

        // Returns the insets unconsumed, so the outer frame's children still receive them after
        // the players are padded.
        ViewCompat.setOnApplyWindowInsetsListener(binding.outerFrame, (view, insets) -> {
            return updateMiniplayerInsets(insets);
        });
    }

    /**
     * With the tab bar visible both players get zero padding; without it they are lifted by the
     * bottom inset of system bars and display cutout together, e.g. a 48 px navigation bar gives
     * 48 px of bottom padding.
     */
    private WindowInsetsCompat updateMiniplayerInsets(WindowInsetsCompat windowInsets) {
        if (isTabBarVisible()) {
            binding.miniAudioPlayer.setPadding(0, 0, 0, 0);
            binding.liveMiniAudioPlayer.setPadding(0, 0, 0, 0);
        } else {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            binding.miniAudioPlayer.setPadding(0, 0, 0, insets.bottom);
            binding.liveMiniAudioPlayer.setPadding(0, 0, 0, insets.bottom);
        }

        return windowInsets;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        multiStackNavController.onPostResume();

        // When the session does not mark the app as foreground, the interstitial view is shown and
        // the ad and tooltips wait for its callback, which runs whatever the dismissed value.
        if (!App.INSTANCE.session.isAppInForeground) {
            InterstitialView.show((ViewGroup) findViewById(android.R.id.content), (dismissed) -> {
                // The ad is only considered once onboarding is Complete, so it never appears over
                // login or consent screens.
                if (onboardingFlowViewModel.getState().getValue() == OnboardingFlowViewModel.State.Complete) {
                    if (canPresentInterstitialAdView) {
                        presentInterstitialAdView();
                    }

                    // Re-arms the flag even when the ad was skipped, so the suppression lasts for
                    // a single resume.
                    canPresentInterstitialAdView = true;
                }

                schedulePendingTips();
            });
        } else {
            schedulePendingTips();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent runs before the following resume, so clearing the flag here makes that
        // resume skip the ad after a deep link opens.
        if (handleDeepLink(intent)) {
            canPresentInterstitialAdView = false;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        multiStackNavController.onSaveInstanceState();
        saveSelectedTab();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on pause too, because onSaveInstanceState is not called when the user finishes the
        // activity.
        saveSelectedTab();
    }

    private void schedulePendingTips() {
        // After 500 ms, every tab with a tooltip id whose rect is non-empty gets a tip scheduled;
        // tabs with an empty rect are skipped so no tip is anchored to a zero-size area.
        App.runDelayedOnMainThread(() -> {
            for (BoltConfig.CustomTab tab : multiStackNavController.getMenuTabs()) {
                if (!TextUtils.isEmpty(tab.tooltipId)) {
                    Rect rect = multiStackNavController.rectForTab(tab);
                    if (!rect.isEmpty()) {
                        App.INSTANCE.tooltipManager.scheduleTip(tab.tooltipId, null, this, null, binding.outerFrame, Display.convert(rect, binding.navigationbar, binding.outerFrame));
                    }
                }
            }
        }, 500);
    }

    private void saveSelectedTab() {
        // Maps the selected menu item id back to its configured tab; if no tab matches, the stored
        // name is left unchanged.
        final int itemId = binding.navigationbar.getSelectedItemId();
        multiStackNavController.getMenuTabs()
            .stream()
            .filter((BoltConfig.CustomTab tab) -> tab.id == itemId)
            .findFirst()
            .ifPresent((BoltConfig.CustomTab tab) -> {
                setSelectedTab(tab.name);
            });
    }

    private void setSelectedTab(@NonNull String tabName) {
        App.getSharedPreferences().edit().putString(STATE_SELECTED_TAB_NAME, tabName).apply();
    }

    @Nullable
    private String getSelectedTabName() {
        // Null when no tab was ever saved, and the nav controller then receives null as its
        // starting tab name.
        return App.getSharedPreferences().getString(STATE_SELECTED_TAB_NAME, null);
    }

    private void setUpNavigation() {
        final String selectedTabName = getSelectedTabName();
        multiStackNavController = new MultiStackNavController(this, selectedTabName, App.getConfig().tabs, binding.tabFragmentContainer, binding.navigationbar);
        multiStackNavController.onCreate();
    }

    public boolean isViewingContent() {
        return multiStackNavController != null && multiStackNavController.isViewingContent();
    }

    public boolean isTabBarVisible() {
        return multiStackNavController != null && multiStackNavController.getNavBarVisibility();
    }

    /**
     * False for any activity that is not a TabContainerActivity.
     */
    public static boolean isTabBarVisible(Activity activity) {
        return activity instanceof TabContainerActivity && ((TabContainerActivity) activity).isTabBarVisible();
    }

    /**
     * Returns defaultValue unless this activity applies: zero when the tab bar shows, or when the
     * miniplayer is not suppressed and either player is visible, since updateMiniplayerInsets
     * already pads the players. Example: default 48 with the tab bar hidden and the live player
     * visible gives 0; with both players gone it gives 48.
     */
    public static int requiredBottomInset(Activity activity, int defaultValue) {
        int requiredBottomInset = defaultValue;
        if (activity instanceof TabContainerActivity) {
            TabContainerActivity tabContainerActivity = (TabContainerActivity) activity;
            if (tabContainerActivity.isTabBarVisible()) {
                requiredBottomInset = 0;
            } else {
                if (!tabContainerActivity.isMiniplayerSuppressed) {
                    View miniAudioPlayer = tabContainerActivity.binding.miniAudioPlayer;
                    View liveMiniAudioPlayer = tabContainerActivity.binding.liveMiniAudioPlayer;
                    if (miniAudioPlayer.getVisibility() == View.VISIBLE || liveMiniAudioPlayer.getVisibility() == View.VISIBLE) {
                        requiredBottomInset = 0;
                    }
                }
            }
        }

        return requiredBottomInset;
    }

    public void setMiniplayerSuppressed(boolean miniplayerSuppressed) {
        // Acts only on a change; suppressing hides just the standard player and pauses audio,
        // while unsuppressing shows it again without resuming playback.
        if (isMiniplayerSuppressed != miniplayerSuppressed) {
            isMiniplayerSuppressed = miniplayerSuppressed;
            binding.miniAudioPlayer.setVisibility(miniplayerSuppressed ? View.GONE : View.VISIBLE);

            if (isMiniplayerSuppressed) {
                AudioServiceConnection.Companion.pause(this);
            }
        }
    }

    private void setUpMiniAudioPlayer() {
        MiniAudioPlayerFragment miniAudioPlayerFragment = new MiniAudioPlayerFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(binding.miniAudioPlayer.getId(), miniAudioPlayerFragment);
        // commitAllowingStateLoss lets the transaction run even after state was saved, accepting
        // that it may be lost on restore; replace swaps out any fragment already in the container.
        ft.commitAllowingStateLoss();
    }

    private void setUpLiveMiniAudioPlayer() {
        // The boolean-argument constructor is used for the live player container, while
        // setUpMiniAudioPlayer uses the no-argument one.
        MiniAudioPlayerFragment liveMiniAudioPlayerFragment = new MiniAudioPlayerFragment(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(binding.liveMiniAudioPlayer.getId(), liveMiniAudioPlayerFragment);
        ft.commitAllowingStateLoss();
    }

    private void onStartUp() {
        // Bound to this activity's lifecycle; each state emission picks one destination or, for
        // Complete, the launch-time deep link or ad.
        onboardingFlowViewModel.getState().observe(this, (OnboardingFlowViewModel.State state) -> {
            switch (state) {
                case RequiredAuth: {
                    NavDirections navDirections = App.getAuth().getLoginNavDirections(PugpigAuthorisation.AuthSessionType.requiredAuth);
                    // getLoginNavDirections may return null, in which case the RequiredAuth state
                    // leaves navigation untouched.
                    if (navDirections != null) {
                        navigate(navDirections);
                    }

                    break;
                }
                case Onboarding: {
                    NavDirections action = NavGraphDirections.actionGlobalOnboarding();
                    navigate(action);
                    break;
                }
                case AnalyticsProviderConsent: {
                    // A wall restored with the activity is already showing; a second would race it.
                    NavDestination current = multiStackNavController.getCurrentDestination();
                    if (current != null && current.getId() == R.id.consent_wall_dialog_fragment) {
                        break;
                    }
                    NavDirections action = NavGraphDirections.actionGlobalConsentWall();
                    navigate(action);
                    break;
                }
                case AnalyticsConsent: {
                    NavDirections action = NavGraphDirections.actionGlobalAnalyticsConsent();
                    navigate(action);
                    break;
                }
                case Complete: {
                    if (shouldOpenIntentDeeplink) {
                        final Intent intent = getIntent();
                        final boolean handled = intent != null && handleDeepLink(intent);
                        if (intent != null) {
                            // Clearing the data means a later pass through Complete finds no URI
                            // to open again, since shouldOpenIntentDeeplink itself is never reset.
                            intent.setData(null);
                        }

                        // With no deep link handled the ad is presented now, and the flag is
                        // cleared so the resume callback does not request it a second time.
                        if (!handled) {
                            canPresentInterstitialAdView = false;
                            presentInterstitialAdView();
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        });
    }

    private void presentInterstitialAdView() {
        // No ad on the first open of the app or when no ad provider exists.
        if (App.INSTANCE.isFirstOpen || App.getAdProvider() == null) return;

        final String adUnitId = App.getTheme().startup_interstitial_google_adunit;
        if (!TextUtils.isEmpty(adUnitId)) {
            // The long multiplier keeps the product in long arithmetic; 3600 seconds becomes
            // 3,600,000 ms, and zero or a negative value turns the ad off.
            final long frequencyMillis = App.getTheme().startup_interstitial_frequency * 1000L; // theme setting is in seconds
            if (frequencyMillis > 0) {
                final String kStartupInterstitialLastViewedTimeKey = "com.altero.bolt.startup_interstitial_last_viewed_time";
                // Defaults to 0, so on the very first check the difference is the whole current
                // epoch time and the ad shows.
                final long lastPromptTimeMillis = App.getSharedPreferences().getLong(kStartupInterstitialLastViewedTimeKey, 0L);
                final long currentTimeMillis = System.currentTimeMillis();
                final long differenceMillis = currentTimeMillis - lastPromptTimeMillis;

                // Strictly greater than the frequency; with 3600 s and a last view 30 minutes ago,
                // 1,800,000 is not above 3,600,000, so nothing shows. The time is stored before
                // the request, so a failed ad still counts as viewed.
                if (differenceMillis > frequencyMillis) {
                    App.getSharedPreferences().edit().putLong(kStartupInterstitialLastViewedTimeKey, currentTimeMillis).apply();

                    final Map<String, Object> metaData = new HashMap<>();
                    metaData.put("platform", "app");
                    metaData.put("site", "mobile");
                    metaData.put("os", "android");
                    metaData.put("position", "interstitial");

                    App.getAdProvider().presentInterstitialAdViewForId(this, adUnitId, metaData);
                }
            }
        }
    }

    /**
     * True when the intent was consumed, as an auth redirect or as a bolt deep link; a null intent
     * is never consumed.
     */
    public boolean handleDeepLink(Intent intent) {
        if (intent == null) {
            return false;
        }

        final Uri uri = intent.getData();

        // Try to confirm the auth url
        if (handleAuthRedirect(uri)) {
            return true;
        }

        // When a bolt deep link is opened cancel any pending / in-progress native or web 3rd party auth.
        if (uri != null) {
            App.getAuth().cancelPendingLogin();
        }

        // Intents with a null URI still reach this call, so the extension decides whether anything
        // else in the intent is a link.
        return NavigationExtKt.handleBoltDeepLink(multiStackNavController, intent);
    }

    private boolean handleAuthRedirect(Uri uri) {
        // Only URIs the auth layer recognises as redirects are offered to it; its result becomes
        // this method's result, and any other URI returns false.
        if (App.getAuth().isRedirectUrl(uri)) {
            return App.getAuth().consumedWebAuthRedirectUrl(this, uri);
        }

        return false;
    }

    public void navigate(@NonNull NavDirections directions) {
        // Before setUpNavigation has run the request is dropped without any error.
        if (multiStackNavController != null) {
            multiStackNavController.navigate(directions, null);
        }
    }
}
