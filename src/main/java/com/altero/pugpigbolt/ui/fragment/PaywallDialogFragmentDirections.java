/*
 * Provides the navigation actions available from the paywall dialog by delegating every static
 * call to the identically named NavGraphDirections factory. Parameters keep their order and
 * values, so each result matches what the global graph would create directly. No state is kept, so
 * the methods are independent of each other and of call order. The nullability annotations record
 * which arguments may be null, but no check is made in this class.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Every forwarder here matches a NavGraphDirections factory by name and parameters; a global
 * action is only reachable through this class once such a forwarder exists.
 */
public class PaywallDialogFragmentDirections {
  /**
   * The sole constructor is private and empty, which blocks instantiation and leaves only the
   * static members.
   */
  private PaywallDialogFragmentDirections() {
  }

  /**
   * Declared as plain NavDirections, so no argument setters are visible to callers on the returned
   * value.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * payload is marked non-null; pass the payload as a JSON string, not an object.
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

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
      @NonNull String timelineSetId) {
    // timelineSetId is handed over unchanged, and an empty string is accepted here like any other
    // value.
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

  /**
   * Returns the specific action type instead of plain NavDirections, which keeps that type's own
   * members open to the caller.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @NonNull String story) {
    // The paywall action takes its story as a String, not a Story object, and passes it on as is.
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
   * Only analyticsScreenName may be null. The target uri, source and all three theme colours must
   * be supplied.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @NonNull String targetUri, @NonNull String source, @Nullable String analyticsScreenName,
      @NonNull ThemeColor backgroundColour, @NonNull ThemeColor toolbarTintColour,
      @NonNull ThemeColor toolbarBackgroundColour) {
    // The three ThemeColor parameters have the same type, so a reordering compiles yet applies the
    // wrong colours; the order is background, toolbar tint, toolbar background.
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
   * group may be null here, unlike the web view action below.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @Nullable String group) {
    // Null is passed through as null; this method supplies no default group.
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @Nullable String group) {
    // Follows the settings action's rule: a null group is forwarded as is.
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * name and url are both required. isScrollable is a plain boolean, so it has no null state.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(@NonNull String name,
      @NonNull String url, boolean isScrollable) {
    // name and url are both Strings and are forwarded positionally, so swapping them would compile
    // without error.
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
