package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.NavGraphDirections;

/**
 * Actions reachable from content_group_fragment that callers use; each hands on to
 * NavGraphDirections unchanged.
 */
public class ContentGroupFragmentDirections {
  private ContentGroupFragmentDirections() {
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }
}
