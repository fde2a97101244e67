/*
 * Typed handle onto the fragment_custom_settings layout. Eighteen final view fields give direct
 * access to its buttons, inputs, containers and toolbar, and a @Bindable BoltTheme drives their
 * colours. The static inflate and bind factories differ only in whether they create the views or
 * adopt an existing root, and in which binding component they pass. All of them go through
 * ViewDataBinding, which returns the concrete subclass. Callers obtain the binding, then call
 * setTheme so the subclass colours the views.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentCustomSettingsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton adDebugModeButton;

  @NonNull
  public final MaterialButton adShowcaseButton;

  /**
   * A plain EditText, unlike the button fields. The subclass's colour pass does not touch it.
   */
  @NonNull
  public final EditText adminCodeInput;

  @NonNull
  public final MaterialButton clearCache;

  @NonNull
  public final MaterialButton clearFollowing;

  @NonNull
  public final MaterialButton clearVoucherCodes;

  @NonNull
  public final LinearLayout configurationModeContainer;

  @NonNull
  public final MaterialButton consentResetButton;

  @NonNull
  public final MaterialButton consentShowcaseButton;

  @NonNull
  public final NestedScrollView customOptionsContainer;

  @NonNull
  public final MaterialButton forceBackgroundDownload;

  @NonNull
  public final MaterialButton forceCrash;

  @NonNull
  public final TextInputLayout logLevel;

  @NonNull
  public final MaterialButton previewFeaturesButton;

  /**
   * Unlike the other MaterialButton fields, this one gets no background tint or text colour in the
   * subclass's binding pass, so it keeps its layout styling.
   */
  @NonNull
  public final MaterialButton pushIdentifierButton;

  @NonNull
  public final MaterialButton testNotification;

  @NonNull
  public final MaterialButton tipResetButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only read through getTheme here. The subclass's setTheme writes it and then schedules the
   * colour pass.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Arguments arrive in alphabetical field order, not layout order. The subclass casts each one
   * from its slot in the mapped view array, so any reordering here must be matched there.
   */
  protected FragmentCustomSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton adDebugModeButton, MaterialButton adShowcaseButton,
      EditText adminCodeInput, MaterialButton clearCache, MaterialButton clearFollowing,
      MaterialButton clearVoucherCodes, LinearLayout configurationModeContainer,
      MaterialButton consentResetButton, MaterialButton consentShowcaseButton,
      NestedScrollView customOptionsContainer, MaterialButton forceBackgroundDownload,
      MaterialButton forceCrash, TextInputLayout logLevel, MaterialButton previewFeaturesButton,
      MaterialButton pushIdentifierButton, MaterialButton testNotification,
      MaterialButton tipResetButton, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adDebugModeButton = adDebugModeButton;
    this.adShowcaseButton = adShowcaseButton;
    this.adminCodeInput = adminCodeInput;
    this.clearCache = clearCache;
    this.clearFollowing = clearFollowing;
    this.clearVoucherCodes = clearVoucherCodes;
    this.configurationModeContainer = configurationModeContainer;
    this.consentResetButton = consentResetButton;
    this.consentShowcaseButton = consentShowcaseButton;
    this.customOptionsContainer = customOptionsContainer;
    this.forceBackgroundDownload = forceBackgroundDownload;
    this.forceCrash = forceCrash;
    this.logLevel = logLevel;
    this.previewFeaturesButton = previewFeaturesButton;
    this.pushIdentifierButton = pushIdentifierButton;
    this.testNotification = testNotification;
    this.tipResetButton = tipResetButton;
    this.toolbar = toolbar;
  }

  /**
   * Declared here so callers holding this type can apply a theme. The subclass stores the theme
   * and requests a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component set through DataBindingUtil.setDefaultComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates fragment_custom_settings through DataBindingUtil and returns the
    // binding for its root. Whether the root is added to the parent depends on attachToRoot.
    return ViewDataBinding.<FragmentCustomSettingsBinding>inflateInternal(inflater, R.layout.fragment_custom_settings, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the returned root, and the root's layout_
    // attributes are not resolved against a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentCustomSettingsBinding>inflateInternal(inflater, R.layout.fragment_custom_settings, null, false, bindingComponent);
  }

  public static FragmentCustomSettingsBinding bind(@NonNull View view) {
    // The view must be the root of a fragment_custom_settings hierarchy, whose tags let the
    // library build the matching binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCustomSettingsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentCustomSettingsBinding)bind(bindingComponent, view, R.layout.fragment_custom_settings);
  }
}
