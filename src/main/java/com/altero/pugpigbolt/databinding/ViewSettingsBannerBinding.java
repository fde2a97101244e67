/*
 * Exposes the two text views of the settings banner layout as fields and holds the BoltTheme that
 * colours them, leaving the styling to its subclass. inflate builds the views from the layout,
 * with or without a parent, and bind attaches to a tree already inflated from it. The overloads
 * without a component use DataBindingUtil's default one.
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
 * Binding for R.layout.view_settings_banner: the app's name and version at the top of settings.
 */
public abstract class ViewSettingsBannerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView bannerSubtitle;

  @NonNull
  public final android.widget.TextView bannerTitle;

  /**
   * Theme from the last setTheme call, null before that; a null theme leaves the banner's colours
   * at 0.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ViewSettingsBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView bannerSubtitle,
      android.widget.TextView bannerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerSubtitle = bannerSubtitle;
    this.bannerTitle = bannerTitle;
  }

  /**
   * Stores the theme and requests a rebind; the colours change on the next binding pass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view.
    return ViewDataBinding.<ViewSettingsBannerBinding>inflateInternal(inflater, R.layout.view_settings_banner, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewSettingsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewSettingsBannerBinding>inflateInternal(inflater, R.layout.view_settings_banner, null, false, bindingComponent);
  }

  /**
   * The view must have been inflated from view_settings_banner, since the result is cast to this
   * type.
   */
  public static ViewSettingsBannerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSettingsBannerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ViewSettingsBannerBinding)bind(bindingComponent, view, R.layout.view_settings_banner);
  }
}
