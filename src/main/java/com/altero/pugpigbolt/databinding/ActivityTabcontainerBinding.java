/*
 * Typed handle onto the activity_tabcontainer layout. It exposes six laid-out views as final
 * fields and holds the current BoltTheme for the layout's expressions. Static factories either
 * inflate the layout or adopt an already inflated root, and each ends in a ViewDataBinding call
 * that returns the concrete subclass. That subclass implements setTheme and pushes the theme's
 * colour into the views. Callers get a binding first and then call setTheme; until then getTheme
 * returns null.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityTabcontainerBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final FrameLayout liveMiniAudioPlayer;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final BottomNavigationView navigationbar;

  @NonNull
  public final LinearLayout outerFrame;

  @NonNull
  public final FrameLayout tabFragmentContainer;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * Receives views the subclass has already pulled out of the layout's view tree. _localFieldCount
   * is the number of observable fields the binding tracks, and it passes straight to
   * ViewDataBinding.
   */
  protected ActivityTabcontainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, FrameLayout liveMiniAudioPlayer, FrameLayout miniAudioPlayer,
      BottomNavigationView navigationbar, LinearLayout outerFrame,
      FrameLayout tabFragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.liveMiniAudioPlayer = liveMiniAudioPlayer;
    this.miniAudioPlayer = miniAudioPlayer;
    this.navigationbar = navigationbar;
    this.outerFrame = outerFrame;
    this.tabFragmentContainer = tabFragmentContainer;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes whatever component was registered through DataBindingUtil.setDefaultComponent, which
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The layout id ties this binding to activity_tabcontainer. inflateInternal inflates through
    // DataBindingUtil and returns the binding built for the new root.
    return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and its layout_ attributes are not resolved against
    // a parent, so the caller must add the view to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTabcontainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityTabcontainerBinding>inflateInternal(inflater, R.layout.activity_tabcontainer, null, false, bindingComponent);
  }

  /**
   * The view must be the root of a hierarchy inflated from activity_tabcontainer, because the
   * binding is built from the tags that layout placed on it.
   */
  public static ActivityTabcontainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTabcontainerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityTabcontainerBinding)bind(bindingComponent, view, R.layout.activity_tabcontainer);
  }
}
