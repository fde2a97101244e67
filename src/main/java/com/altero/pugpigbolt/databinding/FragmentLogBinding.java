/*
 * Declares the typed view handles and the theme variable for the log layout, along with the static
 * ways to create one. The inflate overloads inflate R.layout.fragment_log, and bind wraps a root
 * that is already inflated. Each form without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin. The library then returns the
 * concrete subclass, which fills these fields and applies the theme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_log. The exported log is shown in the web view below a
 * settings-coloured toolbar.
 */
public abstract class FragmentLogBinding extends ViewDataBinding {
  /**
   * Web view that shows the log text; the theme sets nothing on it.
   */
  @NonNull
  public final WebView logText;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Holds the last theme passed to setTheme; it is null until one is set, and getTheme returns it
   * as stored.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected FragmentLogBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      WebView logText,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logText = logText;
    this.toolbar = toolbar;
  }

  /**
   * The concrete subclass stores the theme, marks it dirty and schedules a rebind; it does not
   * recolour the views at once.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentLogBinding>inflateInternal(inflater, R.layout.fragment_log, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent the root's layout_ attributes have no parent to resolve against, so the
    // caller must add the view itself.
    return ViewDataBinding.<FragmentLogBinding>inflateInternal(inflater, R.layout.fragment_log, null, false, bindingComponent);
  }

  public static FragmentLogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLogBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentLogBinding)bind(bindingComponent, view, R.layout.fragment_log);
  }
}
