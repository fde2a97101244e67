/*
 * Supplies the navigation directions available from the custom settings screen. One action is
 * local to this screen: actionCustomSettingsToConfigurationMode wraps its own action id. Every
 * other static method forwards its arguments unchanged to the matching NavGraphDirections factory
 * and returns that result, so graph-wide actions can be reached through this class. Callers hand
 * the returned directions to a navigation controller; nothing here holds state.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.ThemeColor;

public class CustomSettingsFragmentDirections {
  /**
   * The private constructor blocks instantiation, because the class only offers static factories.
   */
  private CustomSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCustomSettingsToConfigurationMode() {
    // ActionOnlyNavDirections carries just the action id and supplies an empty argument bundle, so
    // the configuration mode destination receives no arguments from this call.
    return new ActionOnlyNavDirections(R.id.action_custom_settings_to_configuration_mode);
  }

  /**
   * Methods declared to return plain NavDirections expose only the NavDirections interface.
   * Others, such as actionGlobalOnboarding, take no arguments yet still return the concrete nested
   * NavGraphDirections type that the delegate produces.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      @NonNull String payload) {
    // payload must not be null.
    return NavGraphDirections.actionGlobalAudioActions(payload);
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
      @Nullable String timelineSetId) {
    // timelineSetId may be null. The value is passed on unchanged.
    return NavGraphDirections.actionGlobalTimelineSet(timelineSetId);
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
      @Nullable String story) {
    // story is nullable and goes to the delegate as given, so a null reaches the paywall action
    // unchanged.
    return NavGraphDirections.actionGlobalPaywallDialog(story);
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

  /**
   * The six arguments are forwarded in the same positions. The three ThemeColor parameters share a
   * type, so passing them in the wrong order would still compile but would apply the wrong
   * colours, for example a toolbar tint used as the background.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @Nullable String targetUri, @NonNull String source, @Nullable String analyticsScreenName,
      @Nullable ThemeColor backgroundColour, @Nullable ThemeColor toolbarTintColour,
      @Nullable ThemeColor toolbarBackgroundColour) {
    // Only source is required; the target uri, screen name and the three theme colours may be null.
    return NavGraphDirections.actionGlobalWebContent(targetUri, source, analyticsScreenName, backgroundColour, toolbarTintColour, toolbarBackgroundColour);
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
      @Nullable String group) {
    // group may be null and is passed through untouched. actionGlobalStorefrontGroup below has the
    // same signature and differs only in the NavGraphDirections factory it calls.
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @Nullable String group) {
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    // Takes no arguments and returns the delegate's ActionGlobalTimelineGroup object as is.
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(@Nullable String name,
      @NonNull String url, boolean isScrollable) {
    // name may be null, while url is required and isScrollable is passed through as given.
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
