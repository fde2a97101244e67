/*
 * Abstract binding for the timeline layout that exposes seven views as public final fields and
 * holds the theme in mTheme. The constructor assigns the fields once from views its concrete
 * subclass supplies, so callers reach them without findViewById. setTheme is abstract; getTheme
 * returns whatever was last stored. Each static inflate and bind overload hands
 * R.layout.fragment_timeline to ViewDataBinding.inflateInternal or bind, and the data binding
 * library builds the matching concrete class.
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
 * Binding for R.layout.fragment_timeline (one feed, or the saved stories): toolbar, then the
 * timeline page in a web view with its spinner and error container.
 */
public abstract class FragmentTimelineBinding extends ViewDataBinding {
  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final android.widget.FrameLayout timelineError;

  @NonNull
  public final com.google.android.material.appbar.MaterialToolbar toolbar;

  @NonNull
  public final android.widget.ImageView toolbarCustomView;

  /**
   * A plain View rather than a widget; no theme colour is bound to it here.
   */
  @NonNull
  public final android.view.View toolbarStatusShim;

  @NonNull
  public final com.altero.pugpigbolt.ui.webview.BoltWebView webview;

  @NonNull
  public final android.widget.ProgressBar webviewprogress;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The argument order must match what the concrete subclass passes. Each parameter has a distinct
   * type, so a mismatch shows up as a ClassCastException when the binding is constructed.
   */
  protected FragmentTimelineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh,
      android.widget.FrameLayout timelineError,
      com.google.android.material.appbar.MaterialToolbar toolbar,
      android.widget.ImageView toolbarCustomView,
      android.view.View toolbarStatusShim,
      com.altero.pugpigbolt.ui.webview.BoltWebView webview,
      android.widget.ProgressBar webviewprogress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeRefresh = swipeRefresh;
    this.timelineError = timelineError;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarStatusShim = toolbarStatusShim;
    this.webview = webview;
    this.webviewprogress = webviewprogress;
  }

  /**
   * Implementations store the theme and request a rebind. View colours update on the next pass,
   * not inside this call.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default binding component and delegates to the deprecated four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentTimelineBinding>inflateInternal(inflater, R.layout.fragment_timeline, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent with attachToRoot false returns a detached root that has no parent-derived
    // layout parameters.
    return ViewDataBinding.<FragmentTimelineBinding>inflateInternal(inflater, R.layout.fragment_timeline, null, false, bindingComponent);
  }

  public static FragmentTimelineBinding bind(@NonNull View view) {
    // Binds a fragment_timeline hierarchy that is already inflated; no new views are created.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTimelineBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentTimelineBinding)bind(bindingComponent, view, R.layout.fragment_timeline);
  }
}
