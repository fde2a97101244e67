/*
 * Gives the timeline group screen static factory methods for the app's global navigation actions,
 * so code in that screen can navigate through its own directions class. Each method calls the
 * NavGraphDirections method of the same name with the same arguments and returns its result
 * without change. No fields exist, so the methods share no state and need no particular call
 * order.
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

public class TimelineGroupFragmentDirections {
  /**
   * Private constructor; the class only serves its static factory methods and is never
   * instantiated.
   */
  private TimelineGroupFragmentDirections() {
  }

  /**
   * Needs no arguments; the returned plain NavDirections is ready for a NavController's navigate
   * call.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * Forwards the payload string as is; interpreting it is left to the audio actions destination.
   */
  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(@NonNull String payload) {
    return NavGraphDirections.actionGlobalAudioActions(payload);
  }

  /**
   * Argument-free action for the audio player, built by the shared factory.
   */
  @NonNull
  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  /**
   * Separate from the plain audio player action above; calling this one rather than that one is
   * what selects the live player destination.
   */
  @NonNull
  public static NavDirections actionGlobalLiveAudioPlayer() {
    return NavGraphDirections.actionGlobalLiveAudioPlayer();
  }

  /**
   * The consent wall action takes nothing from the caller; its content is decided at the
   * destination.
   */
  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  /**
   * The timeline set id is the only argument this action takes.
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
   * The story is handed on unchanged; any meaning it has is defined by the destination.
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
   * Builds the subscribe action with no arguments from this screen.
   */
  @NonNull
  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  @NonNull
  public static ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  @NonNull
  public static ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  @NonNull
  public static ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  /**
   * Argument order matters: target URI, source, analytics screen name, then page background, tint
   * and toolbar background colours.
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
   * The group name is forwarded without lookup, so an unknown name is only noticed, if at all, at
   * the destination.
   */
  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(@NonNull String group) {
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  /**
   * The group is the single required argument; it passes through untouched.
   */
  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(@NonNull String group) {
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  /**
   * Takes no group argument here, unlike the storefront and settings actions, which both need one.
   */
  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * The name and URL must be non-null. The flag is forwarded as given.
   */
  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(@NonNull String name,
      @NonNull String url, boolean isScrollable) {
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
