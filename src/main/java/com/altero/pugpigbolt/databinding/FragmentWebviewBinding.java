/*
 * Typed handle for the webview layout: eight final view fields filled once by the constructor, a
 * nullable @Bindable theme, and static inflate and bind factories. Every factory reaches
 * ViewDataBinding with R.layout.fragment_webview, using DataBindingUtil.getDefaultComponent()
 * unless a component is given. The concrete subclass decides which of these views the theme
 * colours.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.webview.BoltWebView;

/**
 * Binding for R.layout.fragment_webview. The web view stays hidden behind the progress spinner
 * until its first page has loaded.
 */
public abstract class FragmentWebviewBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ImageView toolbarCustomView;

  @NonNull
  public final View toolbarStatusShim;

  @NonNull
  public final FrameLayout webContentContainer;

  @NonNull
  public final BoltWebView webview;

  @NonNull
  public final FrameLayout webviewError;

  @NonNull
  public final ProgressBar webviewprogress;

  @Bindable
  protected BoltTheme mTheme;

  protected FragmentWebviewBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      SwipeRefreshLayout swipeRefresh,
      MaterialToolbar toolbar,
      ImageView toolbarCustomView,
      View toolbarStatusShim,
      FrameLayout webContentContainer,
      BoltWebView webview,
      FrameLayout webviewError,
      ProgressBar webviewprogress) {
    // The base class stores the root view and component; the count of observed fields comes from
    // the subclass, which passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarStatusShim = toolbarStatusShim;
    this.webContentContainer = webContentContainer;
    this.webview = webview;
    this.webviewError = webviewError;
    this.webviewprogress = webviewprogress;
  }

  /**
   * Implementations mark the theme dirty and schedule a rebind; views change only when
   * executeBindings runs.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot true adds the new view to root; false only borrows root's layout parameters.
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates without a parent, so the XML root's layout parameters wait until the caller
    // attaches the view.
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, null, false, bindingComponent);
  }

  public static FragmentWebviewBinding bind(@NonNull View view) {
    // Use for a view tree that already came from fragment_webview.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWebviewBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id selects the binding class; the cast narrows the base result.
    return (FragmentWebviewBinding)bind(bindingComponent, view, R.layout.fragment_webview);
  }
}
