/*
 * Gives typed access to the audio player screen: its toolbar, its content column, the track list
 * and the bindings of the two included layouts. The static inflate and bind overloads pass
 * R.layout.fragment_audio_player to ViewDataBinding and return the concrete binding, which
 * implements setTheme. Callers reach the included views through controls and nowPlaying rather
 * than by looking them up.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_audio_player. The theme set here is handed on to the included
 * now-playing and controls layouts; the track list (history, up next) fills the rest.
 */
public abstract class FragmentAudioPlayerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout audioPlayerContent;

  /**
   * This is a nested binding, not a view; it has its own fields and setTheme, and the outer
   * binding passes its theme on to it.
   */
  @NonNull
  public final ViewAudioControlsBinding controls;

  @NonNull
  public final ViewAudioNowPlayingBinding nowPlaying;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The binding itself sets nothing on the track list, so its adapter and layout manager must be
   * attached by whoever holds the binding.
   */
  @NonNull
  public final RecyclerView tracklist;

  /**
   * Besides backing getTheme, the concrete setTheme forwards this theme to controls and nowPlaying
   * on the next pass.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The concrete class passes 2 for _localFieldCount, one slot for each included binding.
   */
  protected FragmentAudioPlayerBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      LinearLayout audioPlayerContent,
      ViewAudioControlsBinding controls,
      ViewAudioNowPlayingBinding nowPlaying,
      MaterialToolbar toolbar,
      RecyclerView tracklist) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioPlayerContent = audioPlayerContent;
    this.controls = controls;
    this.nowPlaying = nowPlaying;
    this.toolbar = toolbar;
    this.tracklist = tracklist;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Inflates the layout together with its included layouts, so controls and nowPlaying are ready
   * as soon as this returns.
   */
  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_audio_player, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and without attaching, so the layout_ attributes on the root element
   * are ignored.
   */
  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_audio_player, null, false, bindingComponent);
  }

  /**
   * The view must be the root of a tree inflated from fragment_audio_player.
   */
  public static FragmentAudioPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAudioPlayerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentAudioPlayerBinding)bind(bindingComponent, view, R.layout.fragment_audio_player);
  }
}
