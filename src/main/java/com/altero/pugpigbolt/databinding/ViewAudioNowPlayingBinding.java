/*
 * Exposes the views of the now-playing layout as public fields and holds the BoltTheme variable
 * that styles them; the subclass does the styling. The static inflate methods build the views from
 * the layout, with or without a parent. The bind methods attach to a view tree already inflated
 * from it. Overloads without a component use DataBindingUtil's default one. A new look reaches the
 * views only through setTheme, and getTheme returns the last value set.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.view_audio_now_playing. The artwork, title and subtitle of the current
 * track.
 */
public abstract class ViewAudioNowPlayingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout nowPlaying;

  @NonNull
  public final TextView playingNothingMessage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Theme from the last setTheme call, null before that; the subclass reads it on each binding
   * pass, and a null theme leaves every themed size and colour at zero.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected ViewAudioNowPlayingBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      ImageView image,
      LinearLayout nowPlaying,
      TextView playingNothingMessage,
      TextView subtitle,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.nowPlaying = nowPlaying;
    this.playingNothingMessage = playingNothingMessage;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Stores the theme and requests a rebind; the new sizes and colours reach the views on the next
   * binding pass, or at once through executePendingBindings.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the caller adds the view
   * itself.
   */
  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioNowPlayingBinding>inflateInternal(inflater, R.layout.view_audio_now_playing, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the root view is left unattached and its layout parameters are not
   * resolved against a parent.
   */
  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioNowPlayingBinding>inflateInternal(inflater, R.layout.view_audio_now_playing, null, false, bindingComponent);
  }

  /**
   * The view must come from view_audio_now_playing, since the result is cast to this type.
   */
  public static ViewAudioNowPlayingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioNowPlayingBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ViewAudioNowPlayingBinding)bind(bindingComponent, view, R.layout.view_audio_now_playing);
  }
}
