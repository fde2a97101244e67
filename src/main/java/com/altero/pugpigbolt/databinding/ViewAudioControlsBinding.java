/*
 * Typed handle for the audio controls layout: eleven final view fields set once by the
 * constructor, a nullable @Bindable theme, and static inflate and bind factories. Every factory
 * routes through ViewDataBinding with R.layout.view_audio_controls. They pass
 * DataBindingUtil.getDefaultComponent() unless a component is supplied. The audio button types
 * come from com.altero.pugpigaudio.ui.views, so this layout depends on that package.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigaudio.ui.views.AudioImageButton;
import com.altero.pugpigaudio.ui.views.AudioMaterialButton;
import com.altero.pugpigaudio.ui.views.AudioPlayPauseButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.view_audio_controls. The seek bar with elapsed and remaining times, the
 * previous/seek back/play-pause/seek forward/next buttons (a spinner in place of play/pause while
 * buffering) and the playback rate button.
 */
public abstract class ViewAudioControlsBinding extends ViewDataBinding {
  /**
   * Final fields are assigned once in the constructor and never change for the life of the
   * binding.
   */
  @NonNull
  public final ProgressBar buffering;

  @NonNull
  public final TextView elapsed;

  @NonNull
  public final AudioPlayPauseButton playPause;

  /**
   * Holds playPause; code that swaps the button for the spinner works through this container and
   * its children.
   */
  @NonNull
  public final FrameLayout playPauseContainer;

  @NonNull
  public final AudioMaterialButton playbackRate;

  @NonNull
  public final TextView remaining;

  @NonNull
  public final AudioImageButton seekBack;

  @NonNull
  public final AudioImageButton seekForward;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final AudioImageButton skipBack;

  @NonNull
  public final AudioImageButton skipForward;

  @Bindable
  protected BoltTheme mTheme;

  protected ViewAudioControlsBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      ProgressBar buffering,
      TextView elapsed,
      AudioPlayPauseButton playPause,
      FrameLayout playPauseContainer,
      AudioMaterialButton playbackRate,
      TextView remaining,
      AudioImageButton seekBack,
      AudioImageButton seekForward,
      SeekBar seekbar,
      AudioImageButton skipBack,
      AudioImageButton skipForward) {
    // The base class keeps the root and component; _localFieldCount sizes its table of observed
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.buffering = buffering;
    this.elapsed = elapsed;
    this.playPause = playPause;
    this.playPauseContainer = playPauseContainer;
    this.playbackRate = playbackRate;
    this.remaining = remaining;
    this.seekBack = seekBack;
    this.seekForward = seekForward;
    this.seekbar = seekbar;
    this.skipBack = skipBack;
    this.skipForward = skipForward;
  }

  /**
   * Implementations store the theme, set a dirty bit and request a rebind, so views update on the
   * next binding pass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, root only provides layout parameters; with true the inflated view
    // is added to it.
    return ViewDataBinding.<ViewAudioControlsBinding>inflateInternal(inflater, R.layout.view_audio_controls, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent, so the XML root's layout parameters are not applied until the view is attached.
    return ViewDataBinding.<ViewAudioControlsBinding>inflateInternal(inflater, R.layout.view_audio_controls, null, false, bindingComponent);
  }

  public static ViewAudioControlsBinding bind(@NonNull View view) {
    // Wraps a view tree already inflated from view_audio_controls instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioControlsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id lets the base class pick the matching binding class; the cast narrows the
    // result.
    return (ViewAudioControlsBinding)bind(bindingComponent, view, R.layout.view_audio_controls);
  }
}
