/*
 * Typed handle for the web content layout: five final view fields set once in the constructor, a
 * nullable @Bindable theme, and static inflate and bind factories. Every factory routes through
 * ViewDataBinding with R.layout.fragment_web_content, using DataBindingUtil.getDefaultComponent()
 * unless a component is passed. The root LinearLayout itself is exposed as webcontainer.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.webview.BoltWebView;

/**
 * Binding for R.layout.fragment_web_content. Its colours come from the navigation arguments, so
 * nothing is bound from the theme.
 */
public abstract class FragmentWebContentBinding extends ViewDataBinding {
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout webContentError;

  @NonNull
  public final LinearLayout webcontainer;

  @NonNull
  public final BoltWebView webview;

  @NonNull
  public final FrameLayout webviewParent;

  /**
   * Null until setTheme is called; written by the subclass and read back by getTheme.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected FragmentWebContentBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      MaterialToolbar toolbar,
      FrameLayout webContentError,
      LinearLayout webcontainer,
      BoltWebView webview,
      FrameLayout webviewParent) {
    // The base class keeps the root and binding component; 0 observed fields are requested by the
    // subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.webContentError = webContentError;
    this.webcontainer = webcontainer;
    this.webview = webview;
    this.webviewParent = webviewParent;
  }

  /**
   * Implemented below to store the theme and mark it dirty for the next binding pass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Passing root with attachToRoot false applies root's layout parameters without adding the
    // view.
    return ViewDataBinding.<FragmentWebContentBinding>inflateInternal(inflater, R.layout.fragment_web_content, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Without a parent, layout parameters from the XML root are ignored until the view is attached
    // elsewhere.
    return ViewDataBinding.<FragmentWebContentBinding>inflateInternal(inflater, R.layout.fragment_web_content, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from fragment_web_content rather than inflating a new one.
   */
  public static FragmentWebContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWebContentBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id selects the binding class for this layout; the result is cast to this type.
    return (FragmentWebContentBinding)bind(bindingComponent, view, R.layout.fragment_web_content);
  }
}
