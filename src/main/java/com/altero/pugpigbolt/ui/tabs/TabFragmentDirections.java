package com.altero.pugpigbolt.ui.tabs;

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

/**
 * Static entry points for every global navigation action available from this screen. Each method
 * forwards to the NavGraphDirections method of the same name with its arguments unchanged, and
 * adds no logic of its own.
 */
public class TabFragmentDirections {
  /**
   * The private constructor prevents instantiation; only the static methods are meant to be used.
   */
  private TabFragmentDirections() {
  }

  /**
   * The methods returning plain NavDirections carry no arguments. The ones returning a typed
   * action take the required arguments here, and the typed result lets callers set any further
   * arguments before navigating.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(String contentId) {
    return NavGraphDirections.actionGlobalAudioActions(contentId);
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
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(String startId) {
    return NavGraphDirections.actionGlobalTimelineSet(startId);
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

  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(String consumeType) {
    return NavGraphDirections.actionGlobalPaywallDialog(consumeType);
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
   * The six arguments pass straight through in the same order. Keep this order in step with
   * NavGraphDirections.actionGlobalWebContent.
   */
  @NonNull
  public static ActionGlobalWebContent actionGlobalWebContent(String url,
      String title, String article, ThemeColor bar_color, ThemeColor bar_button_color,
      ThemeColor bar_title_color) {
    return NavGraphDirections.actionGlobalWebContent(url, title, article, bar_color, bar_button_color, bar_title_color);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  @NonNull
  public static ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(String groupId) {
    return NavGraphDirections.actionGlobalSettingsFragment(groupId);
  }

  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      String storefrontActionLabel) {
    return NavGraphDirections.actionGlobalStorefrontGroup(storefrontActionLabel);
  }

  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * showAppNav is a primitive boolean, so unlike the String arguments it can never be null.
   */
  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(String url,
      String title, boolean showAppNav) {
    return NavGraphDirections.actionGlobalWebView(url, title, showAppNav);
  }
}
