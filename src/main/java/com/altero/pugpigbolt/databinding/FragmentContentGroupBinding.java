/*
 * Exposes the seven views of the content-group layout as typed fields, together with a bindable
 * BoltTheme that colours them. Callers get an instance in one of two ways: the inflate overloads
 * inflate R.layout.fragment_content_group, and bind wraps a view already inflated from it. Both
 * paths go through the data binding base class and return this abstract type. The subclass fills
 * every view field once in its constructor, and its setTheme decides which colours the theme
 * reaches.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.CrossFadeImageView;

/**
 * Binding for R.layout.fragment_content_group. The pager holds the stories; the toolbar takes the
 * theme colours until a story sets its own.
 */
public abstract class FragmentContentGroupBinding extends ViewDataBinding {
  @NonNull
  public final CrossFadeImageView alternateButton;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final FrameLayout contentError;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ImageView toolbarCustomView;

  @NonNull
  public final View toolbarStatusShim;

  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Holds the theme last given to setTheme, and getTheme returns this same reference. It stays
   * null until a theme is set, and again whenever null is passed.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The subclass passes each view already cast from its mapped array, and they are kept in final
   * fields that never change afterwards. _localFieldCount is the number of observable fields the
   * subclass watches; FragmentContentGroupBindingImpl passes 0.
   */
  protected FragmentContentGroupBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      CrossFadeImageView alternateButton,
      AppBarLayout appbarLayout,
      FrameLayout contentError,
      MaterialToolbar toolbar,
      ImageView toolbarCustomView,
      View toolbarStatusShim,
      ViewPager2 viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alternateButton = alternateButton;
    this.appbarLayout = appbarLayout;
    this.contentError = contentError;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarStatusShim = toolbarStatusShim;
    this.viewpager = viewpager;
  }

  /**
   * The implementation stores the theme, marks it dirty and schedules a rebind. getTheme therefore
   * shows the new value at once, while the colours change only on the next binding pass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Uses the default binding component. root supplies the layout params for the inflated root, and
   * attachToRoot decides whether the view is added to root straight away.
   */
  @NonNull
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here or in the two-argument form below. Both hand
   * R.layout.fragment_content_group to inflateInternal, so the returned binding always belongs to
   * this layout.
   */
  @Deprecated
  @NonNull
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentContentGroupBinding>inflateInternal(inflater, R.layout.fragment_content_group, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and without attaching, so no parent layout params apply. The caller
   * must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that takes an explicit binding component; the plain overloads pass
   * DataBindingUtil.getDefaultComponent() instead.
   */
  @Deprecated
  @NonNull
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentContentGroupBinding>inflateInternal(inflater, R.layout.fragment_content_group, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from fragment_content_group, using the default binding
   * component. Unlike inflate, its result carries no NonNull mark.
   */
  public static FragmentContentGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Delegates to the base class bind with this layout id and casts the result to this type.
   */
  @Deprecated
  public static FragmentContentGroupBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentContentGroupBinding)bind(bindingComponent, view, R.layout.fragment_content_group);
  }
}
