package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.NavGraphDirections;

/**
 * Actions reachable from web_view_fragment that callers use; each hands on to
 * NavGraphDirections unchanged.
 */
public class WebViewFragmentDirections {
  private WebViewFragmentDirections() {
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
      @NonNull String name,
      @NonNull String url,
      boolean isScrollable) {
    return NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
  }
}
