/*
 * Gives the voucher-redemption screen its set of app-wide navigation actions by forwarding each
 * static call, with arguments unchanged and in the same order, to the matching factory on
 * NavGraphDirections. No state is kept and no instance can be made, so every method is a pure
 * pass-through whose result is exactly what NavGraphDirections returns. Most actions come back as
 * plain NavDirections; those with a dedicated action type keep that NavGraphDirections type rather
 * than being widened.
 */
package com.altero.pugpigbolt.ui.fragment.auth;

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

public class RedeemVoucherFragmentDirections {
  /**
   * Private so the class only groups static factories and is never instantiated.
   */
  private RedeemVoucherFragmentDirections() {
  }

  /**
   * Same consent action that TabContainerActivity builds straight from NavGraphDirections when
   * onboarding reaches AnalyticsConsent.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * No null or format check happens here; payload reaches NavGraphDirections exactly as given.
   */
  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(String payload) {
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
   * Same wall TabContainerActivity opens for the AnalyticsProviderConsent state, after first
   * checking it is not already the current destination.
   */
  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  /**
   * timelineSetId is forwarded unchecked, so a null or unknown id is handled, or not, by
   * NavGraphDirections.
   */
  @NonNull
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(String timelineSetId) {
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
   * Matches the action TabContainerActivity navigates to when the onboarding state is Onboarding.
   */
  @NonNull
  public static ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  /**
   * story is passed through untouched; this wrapper adds no default when it is null.
   */
  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(String story) {
    return NavGraphDirections.actionGlobalPaywallDialog(story);
  }

  @NonNull
  public static ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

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
   * The three ThemeColor parameters share one type and are matched only by position, so swapping
   * backgroundColour and toolbarTintColour in this call would still compile but pass each colour
   * into the other's slot.
   */
  @NonNull
  public static ActionGlobalWebContent actionGlobalWebContent(String targetUri,
      String source, String analyticsScreenName, ThemeColor backgroundColour, ThemeColor toolbarTintColour,
      ThemeColor toolbarBackgroundColour) {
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
   * group is forwarded as given, with no check that it names a real group.
   */
  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(String group) {
    return NavGraphDirections.actionGlobalSettingsFragment(group);
  }

  /**
   * Takes the same group string as the settings action; both rely on NavGraphDirections to
   * interpret it.
   */
  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      String group) {
    return NavGraphDirections.actionGlobalStorefrontGroup(group);
  }

  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * isScrollable is a primitive boolean, so unlike the String arguments it can never be null.
   */
  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(String name,
      String url, boolean isScrollable) {
    // name comes before url in both this signature and the delegated one, so the two strings must
    // keep that order when either side changes.
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
