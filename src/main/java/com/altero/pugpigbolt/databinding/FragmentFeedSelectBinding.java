/*
 * Gives typed access to the feed-selection layout's toolbar, options container and Done button,
 * plus a bindable BoltTheme. Instances come from the inflate overloads, which inflate
 * R.layout.fragment_feed_select, or from bind for a view already inflated from it. The three view
 * fields are set once by the subclass constructor and never change. Theme colours reach the views
 * only through the subclass's setTheme, on its next binding pass.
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
 * Binding for R.layout.fragment_feed_select: a toolbar, the options of a timeline set (one
 * row each, added in code to optionsContainer) and the Done button.
 */
public abstract class FragmentFeedSelectBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.button.MaterialButton doneButton;

  /**
   * Found by id in the inflated tree. This binding writes nothing to it, so its children and look
   * are left to the caller.
   */
  @NonNull
  public final android.widget.LinearLayout optionsContainer;

  /**
   * The one child that the subclass colours: its background, navigation icon tint and title text
   * all come from the theme's settings toolbar values.
   */
  @NonNull
  public final com.google.android.material.appbar.MaterialToolbar toolbar;

  /**
   * The theme last passed to setTheme, or null before any call; getTheme reads it back.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Receives the views that the subclass cast from its mapped array, in the order doneButton,
   * optionsContainer, toolbar, and stores each in a final field.
   */
  protected FragmentFeedSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.button.MaterialButton doneButton,
      android.widget.LinearLayout optionsContainer,
      com.google.android.material.appbar.MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doneButton = doneButton;
    this.optionsContainer = optionsContainer;
    this.toolbar = toolbar;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Inflates with the default binding component. root supplies layout params, and attachToRoot
   * decides whether the view is added to root.
   */
  @NonNull
  public static FragmentFeedSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFeedSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentFeedSelectBinding>inflateInternal(inflater, R.layout.fragment_feed_select, root, attachToRoot, bindingComponent);
  }

  /**
   * No parent and not attached, so the caller must place getRoot() in a hierarchy.
   */
  @NonNull
  public static FragmentFeedSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFeedSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentFeedSelectBinding>inflateInternal(inflater, R.layout.fragment_feed_select, null, false, bindingComponent);
  }

  /**
   * Wraps an already inflated fragment_feed_select view using the default binding component.
   */
  public static FragmentFeedSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFeedSelectBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentFeedSelectBinding)bind(bindingComponent, view, R.layout.fragment_feed_select);
  }
}
