/*
 * Exposes typed handles to every view of the mini audio player and the theme variable that colours
 * it. Static factories inflate R.layout.fragment_mini_audio_player or attach to an existing root.
 * The factories without a component argument pass DataBindingUtil.getDefaultComponent() to their
 * deprecated twins. The library returns the concrete subclass, which resolves the views, assigns
 * these final fields in its constructor and later applies the theme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigaudio.ui.views.AudioImageButton;
import com.altero.pugpigaudio.ui.views.AudioPlayPauseButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_mini_audio_player. The bar slides left (MotionScene
 * mini_audio_player_scene, end state R.id.end) to show the dismiss button; pocket and
 * dismiss_padding widen with the window insets.
 */
public abstract class FragmentMiniAudioPlayerBinding extends ViewDataBinding {
  /**
   * Spinner that gets the theme's icon colour as its indeterminate tint on API 21 and up.
   */
  @NonNull
  public final ProgressBar buffering;

  @NonNull
  public final ImageButton dismiss;

  /**
   * A plain spacer view; the theme sets nothing on it.
   */
  @NonNull
  public final View dismissPadding;

  @NonNull
  public final ImageView image;

  /**
   * Inner bar whose background carries the theme colour; the MotionLayout root itself is left
   * uncoloured.
   */
  @NonNull
  public final ConstraintLayout miniPlayer;

  @NonNull
  public final AudioPlayPauseButton playPause;

  @NonNull
  public final View pocket;

  /**
   * Playback progress bar; its progress tint comes from a separate progress colour, not the icon
   * colour.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final AudioImageButton skipBehind;

  @NonNull
  public final TextView title;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The parameters are in field-name order, and the subclass must pass each view in that same
   * order. Two pairs share a type (ProgressBar and View), so a swap between them would still
   * compile.
   */
  protected FragmentMiniAudioPlayerBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      ProgressBar buffering,
      ImageButton dismiss,
      View dismissPadding,
      ImageView image,
      ConstraintLayout miniPlayer,
      AudioPlayPauseButton playPause,
      View pocket,
      ProgressBar progress,
      AudioImageButton skipBehind,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buffering = buffering;
    this.dismiss = dismiss;
    this.dismissPadding = dismissPadding;
    this.image = image;
    this.miniPlayer = miniPlayer;
    this.playPause = playPause;
    this.pocket = pocket;
    this.progress = progress;
    this.skipBehind = skipBehind;
    this.title = title;
  }

  /**
   * The root is the MotionLayout that runs the swipe-to-dismiss transition, typed as such for the
   * fragment's calls to its ConstraintSets and transitions.
   */
  @Override
  @NonNull
  public MotionLayout getRoot() {
    return (MotionLayout) super.getRoot();
  }

  /**
   * The concrete subclass stores the value and defers recolouring to its next binding pass.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentMiniAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_mini_audio_player, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates without a parent, so the root's layout_ attributes are not resolved until the
    // caller adds the view to one.
    return ViewDataBinding.<FragmentMiniAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_mini_audio_player, null, false, bindingComponent);
  }

  public static FragmentMiniAudioPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMiniAudioPlayerBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view must be the MotionLayout root of this layout, since getRoot casts it to
    // MotionLayout.
    return (FragmentMiniAudioPlayerBinding)bind(bindingComponent, view, R.layout.fragment_mini_audio_player);
  }
}
