/*
 * Gives the subscribe screen static factory methods for the app's global navigation actions, each
 * returning exactly what the matching NavGraphDirections method returns for the same arguments.
 * Because the work is fully delegated, a change to an action's arguments in the navigation graph
 * has to be mirrored in these signatures. The class keeps no fields, so nothing is shared between
 * calls and their order does not matter.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalAudioActions;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalContentGroup;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalDynamicTimeline;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalImageGalleryFragment;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalOnboarding;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalPaywallDialog;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalRedeemVoucher;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalSavedTimeline;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalSettingsFragment;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalStorefrontGroup;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalTimelineGroup;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalTimelineSet;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalWebContent;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalWebView;
import com.altero.pugpigbolt.domain.ThemeColor;

public class SubscribeFragmentDirections {
  /**
   * Private so the class cannot be instantiated; every method is static and self-contained.
   */
  private SubscribeFragmentDirections() {
  }

  /**
   * Builds the argument-free analytics consent action; the returned NavDirections goes directly to
   * a NavController.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * The payload is handed over as an opaque string; this method does not parse, trim or validate
   * it.
   */
  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(@NonNull String payload) {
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

  /**
   * Takes no arguments; what the consent wall shows is decided by the destination, not by anything
   * passed from here.
   */
  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  /**
   * The timeline set id is the only value sent; an empty id passes through without complaint.
   */
  @NonNull
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(@NonNull String timelineSetId) {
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
  public static ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  /**
   * The story reaches the paywall action untouched; callers must supply a non-null value.
   */
  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @NonNull String story) {
    return NavGraphDirections.actionGlobalPaywallDialog(story);
  }

  @NonNull
  public static ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  /**
   * The subscribe action is offered here as well, so nothing at this layer stops a caller on the
   * subscribe screen from navigating to subscribe again.
   */
  @NonNull
  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  /**
   * Returns the dedicated content group action type built with no arguments from this screen.
   */
  @NonNull
  public static ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  @NonNull
  public static ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  /**
   * The dynamic timeline action is built with no arguments at this layer; the factory's return
   * value is passed back unchanged.
   */
  @NonNull
  public static ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  /**
   * The three ThemeColor parameters share a type, so their order is the only guard against mixing
   * up the page background, tint and toolbar background.
   */
  @NonNull
  public static ActionGlobalWebContent actionGlobalWebContent(@NonNull String targetUri,
      @NonNull String source, @NonNull String analyticsScreenName,
      @NonNull ThemeColor backgroundColour, @NonNull ThemeColor toolbarTintColour,
      @NonNull ThemeColor toolbarBackgroundColour) {
    return NavGraphDirections.actionGlobalWebContent(targetUri, source, analyticsScreenName, backgroundColour, toolbarTintColour, toolbarBackgroundColour);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  @NonNull
  public static ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  /**
   * The group name is forwarded without lookup or validation.
   */
  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(@NonNull String group) {
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  /**
   * The group name is the only argument and is forwarded exactly as given, with no trimming or
   * lookup.
   */
  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(@NonNull String group) {
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  /**
   * Unlike the storefront group action above, this one takes no group name.
   */
  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * Only the name and URL are declared non-null. The scrollable flag is a primitive and
   * cannot be null.
   */
  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(@NonNull String name,
      @NonNull String url, boolean isScrollable) {
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
