package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Static factories for navigation actions usable from CustomSettingsFragment. The private
 * constructor means the class is never instantiated.
 */
public class CustomSettingsFragmentDirections {
  private CustomSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCustomSettingsToConfigurationMode() {
    // This carries no arguments. It uses the same action id that onCreateView navigates with
    // directly.
    return new ActionOnlyNavDirections(R.id.action_custom_settings_to_configuration_mode);
  }

  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    // Global actions are passed straight to NavGraphDirections, so this fragment can reach every
    // screen the graph exposes globally.
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      @NonNull String audioId) {
    // audioId must not be null.
    return NavGraphDirections.actionGlobalAudioActions(audioId);
  }

  @NonNull
  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  @NonNull
  public static NavDirections actionGlobalLiveAudioPlayer() {
    return NavGraphDirections.actionGlobalLiveAudioPlayer();
  }

  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
      @Nullable String timelineId) {
    // timelineId may be null. The value is passed on unchanged.
    return NavGraphDirections.actionGlobalTimelineSet(timelineId);
  }

  @NonNull
  public static NavDirections actionGlobalLog() {
    return NavGraphDirections.actionGlobalLog();
  }

  @NonNull
  public static NavDirections actionGlobalLogin() {
    return NavGraphDirections.actionGlobalLogin();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @Nullable String paywallId) {
    return NavGraphDirections.actionGlobalPaywallDialog(paywallId);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  @NonNull
  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment(
      ) {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @Nullable String url, @NonNull String title, @Nullable String subtitle,
      @Nullable ThemeColor themeColour, @Nullable ThemeColor secondaryThemeColour,
      @Nullable ThemeColor tertiaryThemeColour) {
    // Only title is required; the url, subtitle and the three theme colours may each be null.
    return NavGraphDirections.actionGlobalWebContent(url, title, subtitle, themeColour, secondaryThemeColour, tertiaryThemeColour);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @Nullable String settingsId) {
    return NavGraphDirections.actionGlobalSettingsFragment(settingsId);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @Nullable String storefrontId) {
    return NavGraphDirections.actionGlobalStorefrontGroup(storefrontId);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(@Nullable String url,
      @NonNull String title, boolean showBackIcon) {
    // url may be null, while title is required and showBackIcon is passed through as given.
    return NavGraphDirections.actionGlobalWebView(url, title, showBackIcon);
  }
}
