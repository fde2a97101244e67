/*
 * Typed handle onto the fragment_live_audio_player layout. It exposes a toolbar, two constraint
 * containers and two nested bindings for included layouts, plus a @Bindable BoltTheme. The static
 * factories inflate or adopt the layout and return, through ViewDataBinding, the concrete subclass
 * that implements setTheme. Views inside the included layouts are reached through controls and
 * playingNow, not through fields on this class.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentLiveAudioPlayerBinding extends ViewDataBinding {
  /**
   * Binding of an included layout, built along with this one. Its own views and variables are
   * reached through it.
   */
  @NonNull
  public final ViewLiveAudioControlsBinding controls;

  @NonNull
  public final ConstraintLayout liveAudioPlayerContainer;

  @NonNull
  public final ConstraintLayout liveAudioPlayerContent;

  @NonNull
  public final ViewLiveAudioNowPlayingBinding playingNow;

  @NonNull
  public final MaterialToolbar toolbar;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The nested bindings arrive already constructed, so they exist as soon as this object does.
   */
  protected FragmentLiveAudioPlayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ViewLiveAudioControlsBinding controls,
      ConstraintLayout liveAudioPlayerContainer, ConstraintLayout liveAudioPlayerContent,
      ViewLiveAudioNowPlayingBinding playingNow, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controls = controls;
    this.liveAudioPlayerContainer = liveAudioPlayerContainer;
    this.liveAudioPlayerContent = liveAudioPlayerContent;
    this.playingNow = playingNow;
    this.toolbar = toolbar;
  }

  /**
   * Callers apply a theme through this type. getTheme returns mTheme, which stays null until a
   * subclass writes it.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentLiveAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component set through DataBindingUtil.setDefaultComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLiveAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentLiveAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_live_audio_player, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentLiveAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLiveAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent and attachToRoot false, the caller must add the returned root to a
    // container, and the root's layout_ attributes are not resolved against a parent.
    return ViewDataBinding.<FragmentLiveAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_live_audio_player, null, false, bindingComponent);
  }

  public static FragmentLiveAudioPlayerBinding bind(@NonNull View view) {
    // The view must be the root of a fragment_live_audio_player hierarchy, whose tags let the
    // library build the matching binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLiveAudioPlayerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentLiveAudioPlayerBinding)bind(bindingComponent, view, R.layout.fragment_live_audio_player);
  }
}
