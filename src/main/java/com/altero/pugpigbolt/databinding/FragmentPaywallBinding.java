/*
 * Abstract binding for the paywall layout that exposes ten views as public final fields and holds
 * the theme in mTheme. The constructor assigns the fields once from views the concrete class
 * looked up, so callers can attach listeners and set text without findViewById. Theme changes go
 * through the abstract setTheme. Each static inflate and bind overload passes
 * R.layout.fragment_paywall to ViewDataBinding.inflateInternal or bind, and the library picks the
 * concrete class.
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
 * Binding for R.layout.fragment_paywall. A panel at the bottom over a dimmed background; a tap on
 * the background cancels.
 */
public abstract class FragmentPaywallBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton paywallActionButton;

  @NonNull
  public final TextView paywallAlreadySubscribed;

  /**
   * This is a plain View, not a widget. The concrete class finds it by id rather than by binding
   * tag, and it gets no theme colour.
   */
  @NonNull
  public final View paywallBackground;

  @NonNull
  public final MaterialButton paywallCancelButton;

  @NonNull
  public final MaterialButton paywallElButton;

  @NonNull
  public final TextView paywallIntroduction;

  @NonNull
  public final TextView paywallMessage;

  @NonNull
  public final MaterialButton paywallPurchaseButton;

  @NonNull
  public final MaterialButton paywallSubscribeButton;

  @NonNull
  public final TextView paywallTitle;

  /**
   * Holds the last theme given to setTheme and is null before that. getTheme returns it unchanged.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The parameter order must match the casts the concrete constructor makes from its bindings
   * array. Several arguments share a type (five MaterialButtons, four TextViews), so swapping two
   * of them would still compile but would put the wrong view in a field.
   */
  protected FragmentPaywallBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      MaterialButton paywallActionButton,
      TextView paywallAlreadySubscribed,
      View paywallBackground,
      MaterialButton paywallCancelButton,
      MaterialButton paywallElButton,
      TextView paywallIntroduction,
      TextView paywallMessage,
      MaterialButton paywallPurchaseButton,
      MaterialButton paywallSubscribeButton,
      TextView paywallTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paywallActionButton = paywallActionButton;
    this.paywallAlreadySubscribed = paywallAlreadySubscribed;
    this.paywallBackground = paywallBackground;
    this.paywallCancelButton = paywallCancelButton;
    this.paywallElButton = paywallElButton;
    this.paywallIntroduction = paywallIntroduction;
    this.paywallMessage = paywallMessage;
    this.paywallPurchaseButton = paywallPurchaseButton;
    this.paywallSubscribeButton = paywallSubscribeButton;
    this.paywallTitle = paywallTitle;
  }

  /**
   * Implementations record the theme and schedule a rebind. Colours reach the views on the next
   * binding pass, not during this call.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so the deprecated four-argument form is needed only for
    // a custom component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentPaywallBinding>inflateInternal(inflater, R.layout.fragment_paywall, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // The parent is null and attachToRoot is false, so the root is returned unattached and without
    // parent-supplied layout parameters.
    return ViewDataBinding.<FragmentPaywallBinding>inflateInternal(inflater, R.layout.fragment_paywall, null, false, bindingComponent);
  }

  public static FragmentPaywallBinding bind(@NonNull View view) {
    // Wraps a fragment_paywall hierarchy that is already inflated; no inflation happens here.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPaywallBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentPaywallBinding)bind(bindingComponent, view, R.layout.fragment_paywall);
  }
}
