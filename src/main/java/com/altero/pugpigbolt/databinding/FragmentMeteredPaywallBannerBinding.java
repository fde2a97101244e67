/*
 * Holds typed handles to the banner's text and button plus the theme variable. It also offers the
 * static ways to inflate R.layout.fragment_metered_paywall_banner or attach to a root that is
 * already inflated. Each overload without a component argument forwards
 * DataBindingUtil.getDefaultComponent() to the deprecated form that takes one. inflateInternal or
 * bind then hands back the concrete subclass, which assigns these fields.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_metered_paywall_banner. The banner text on the left and its
 * call-to-action button on the right.
 */
public abstract class FragmentMeteredPaywallBannerBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton cta;

  @NonNull
  public final TextView description;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * Only the concrete subclass calls this, passing the views it resolved; _localFieldCount is the
   * number of observable fields it will track.
   */
  protected FragmentMeteredPaywallBannerBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      MaterialButton cta,
      TextView description) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cta = cta;
    this.description = description;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated banner is added to root at once. With false, root only
    // supplies layout params and the caller adds the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentMeteredPaywallBannerBinding>inflateInternal(inflater, R.layout.fragment_metered_paywall_banner, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMeteredPaywallBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentMeteredPaywallBannerBinding>inflateInternal(inflater, R.layout.fragment_metered_paywall_banner, null, false, bindingComponent);
  }

  public static FragmentMeteredPaywallBannerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMeteredPaywallBannerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view must be the root inflated from the banner layout; the result is cast to this type.
    return (FragmentMeteredPaywallBannerBinding)bind(bindingComponent, view, R.layout.fragment_metered_paywall_banner);
  }
}
