package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigaudio.ui.views.AudioPlayPauseButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of the live audio controls layout that have ids. The concrete subclass supplies
 * setTheme and the colour binding.
 */
public abstract class ViewLiveAudioControlsBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar buffering;

  @NonNull
  public final AudioPlayPauseButton playPause;

  @NonNull
  public final FrameLayout playPauseContainer;

  /**
   * May be null. The subclass reads it on each binding pass.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * View arguments are positional and must be passed in the order the subclass uses.
   */
  protected ViewLiveAudioControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar buffering, AudioPlayPauseButton playPause, FrameLayout playPauseContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buffering = buffering;
    this.playPause = playPause;
    this.playPauseContainer = playPauseContainer;
  }

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Implementations store the theme and schedule a rebind. Null is allowed.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @NonNull
  public static ViewLiveAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object and is used by the
   * DataBinding Library to provide the corresponding component.
   *
   * <p>Any Bindable method defined with @BindingMethod(s) is triggered regardless of whether this
   * method is overridden or not.
   *
   * @deprecated Use {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean,
   * DataBindingComponent)}
   */
  @Deprecated
  @NonNull
  public static ViewLiveAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root.
    return ViewDataBinding.<ViewLiveAudioControlsBinding>inflateInternal(inflater, R.layout.view_live_audio_controls, root, attachToRoot, component);
  }

  @NonNull
  public static ViewLiveAudioControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object and is used by the
   * DataBinding Library to provide the corresponding component.
   *
   * <p>Any Bindable method defined with @BindingMethod(s) is triggered regardless of whether this
   * method is overridden or not.
   *
   * @deprecated Use {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean,
   * DataBindingComponent)}
   */
  @Deprecated
  @NonNull
  public static ViewLiveAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_* attributes are not resolved against a container
    // and the view is left unattached.
    return ViewDataBinding.<ViewLiveAudioControlsBinding>inflateInternal(inflater, R.layout.view_live_audio_controls, null, false, component);
  }

  @NonNull
  public static ViewLiveAudioControlsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, Object and is used by the
   * DataBinding Library to provide the corresponding component.
   *
   * <p>Any Bindable method defined with @BindingMethod(s) is triggered regardless of whether this
   * method is overridden or not.
   *
   * @deprecated Use {@link DataBindingUtil#bind(View, DataBindingComponent)}
   */
  @Deprecated
  @NonNull
  public static ViewLiveAudioControlsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of the controls layout, otherwise the cast fails.
    return (ViewLiveAudioControlsBinding)bind(component, view, R.layout.view_live_audio_controls);
  }
}
