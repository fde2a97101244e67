/*
 * Static shortcuts for the app's global navigation actions. Each method calls the
 * NavGraphDirections method of the same name with identical arguments and returns its result, so
 * the destinations and argument names live in that class.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Holds no state; it is used only through its static methods.
 */
public class ImageGalleryFragmentDirections {
  /**
   * Private, so no instance can be created from outside.
   */
  private ImageGalleryFragmentDirections() {
  }

  /**
   * Typed as plain NavDirections, so callers see only the action id and the arguments bundle.
   */
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * The payload is handed on unchecked.
   */
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(String payload) {
    return NavGraphDirections.actionGlobalAudioActions(payload);
  }

  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  public static NavDirections actionGlobalLiveAudioPlayer() {
    return NavGraphDirections.actionGlobalLiveAudioPlayer();
  }

  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  /**
   * The timeline set id is passed through unchecked.
   */
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(String timelineSetId) {
    return NavGraphDirections.actionGlobalTimelineSet(timelineSetId);
  }

  public static NavDirections actionGlobalLog() {
    return NavGraphDirections.actionGlobalLog();
  }

  public static NavDirections actionGlobalLogin() {
    return NavGraphDirections.actionGlobalLogin();
  }

  /**
   * Returns the concrete action class instead of NavDirections, so callers keep its own methods.
   */
  public static NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(String story) {
    // story is forwarded as given.
    return NavGraphDirections.actionGlobalPaywallDialog(story);
  }

  public static NavGraphDirections.ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  public static NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  public static NavGraphDirections.ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  public static NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  /**
   * The three ThemeColor parameters have the same type, so a swapped pair would still compile;
   * they are forwarded in declared order.
   */
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(String targetUri, String source,
      String analyticsScreenName, ThemeColor backgroundColour, ThemeColor toolbarTintColour,
      ThemeColor toolbarBackgroundColour) {
    return NavGraphDirections.actionGlobalWebContent(targetUri, source, analyticsScreenName, backgroundColour, toolbarTintColour, toolbarBackgroundColour);
  }

  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  public static NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(String group) {
    // group is passed on unchecked, as it also is in actionGlobalStorefrontGroup.
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(String group) {
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * name and url are both Strings, so swapping them would still compile. isScrollable is
   * passed through as the boolean.
   */
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(String name, String url,
      boolean isScrollable) {
    // All three arguments keep their declared order.
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
