/*
 * Exposes the four frames of the reader page layout and its bound theme, with static inflate and
 * bind overloads that resolve R.layout.fragment_content through ViewDataBinding. The concrete
 * binding implements setTheme and colours only the root and loadingMask from the theme.
 * bannerContainer, contentContainer and paywallContainer are left for callers to fill.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_content: one page of the reader. The content view goes into
 * contentContainer; loadingMask covers it while it loads; paywallContainer holds the paywall of a
 * locked story and bannerContainer the metered paywall banner.
 */
public abstract class FragmentContentBinding extends ViewDataBinding {
  /**
   * Each frame is final and assigned once by the constructor from the mapped view array.
   */
  @NonNull
  public final android.widget.FrameLayout bannerContainer;

  @NonNull
  public final android.widget.FrameLayout contentContainer;

  /**
   * Gets the same theme background as the page root.
   */
  @NonNull
  public final android.widget.FrameLayout loadingMask;

  @NonNull
  public final android.widget.FrameLayout paywallContainer;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The concrete class passes 0 for _localFieldCount because it observes no fields.
   */
  protected FragmentContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout bannerContainer,
      android.widget.FrameLayout contentContainer,
      android.widget.FrameLayout loadingMask,
      android.widget.FrameLayout paywallContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerContainer = bannerContainer;
    this.contentContainer = contentContainer;
    this.loadingMask = loadingMask;
    this.paywallContainer = paywallContainer;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * With attachToRoot false the parent only supplies layout params, and the caller must add
   * getRoot() to it.
   */
  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the root element are ignored.
   */
  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentContentBinding>inflateInternal(inflater, R.layout.fragment_content, null, false, bindingComponent);
  }

  /**
   * The view must be the root of a tree inflated from fragment_content.
   */
  public static FragmentContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentContentBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentContentBinding)bind(bindingComponent, view, R.layout.fragment_content);
  }
}
