/*
 * Static factory methods that return NavDirections for navigating away from the settings screen.
 * Two actions belong to this screen and are built from their action ids alone; every other method
 * passes its arguments unchanged to the matching global action in NavGraphDirections and returns
 * that result.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.ThemeColor;

public class SettingsFragmentDirections {
  /**
   * Private so the class is never instantiated; callers use only its static methods.
   */
  private SettingsFragmentDirections() {
  }

  /**
   * ActionOnlyNavDirections holds just the action id, so this route takes no arguments.
   */
  @NonNull
  public static NavDirections settingsToEditTimelines() {
    return new ActionOnlyNavDirections(R.id.settings_to_edit_timelines);
  }

  /**
   * Like settingsToEditTimelines, an argument-free action with its own id.
   */
  @NonNull
  public static NavDirections settingsToCustomSettings() {
    return new ActionOnlyNavDirections(R.id.settings_to_custom_settings);
  }

  /**
   * Each method from here on delegates to NavGraphDirections, so the action ids and argument
   * handling are defined there, not here.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * Returns the typed action class instead of NavDirections, so callers keep access to its own
   * members; payload is required.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      @NonNull String payload) {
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

  /**
   * timelineSetId is required and passed straight through.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
      @NonNull String timelineSetId) {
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

  /**
   * The story argument is a required string, not a Story object.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @NonNull String story) {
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
   * All six arguments may be null and are forwarded in the same order.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @Nullable String targetUri, @Nullable String source, @Nullable String analyticsScreenName,
      @Nullable ThemeColor backgroundColour, @Nullable ThemeColor toolbarTintColour,
      @Nullable ThemeColor toolbarBackgroundColour) {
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

  /**
   * group is required and forwarded as given.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @NonNull String group) {
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  /**
   * Same shape as actionGlobalSettingsFragment: one required group string passed through.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @NonNull String group) {
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * name is required, url may be null, and isScrollable is passed through as given.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
      @NonNull String name, @Nullable String url, boolean isScrollable) {
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
