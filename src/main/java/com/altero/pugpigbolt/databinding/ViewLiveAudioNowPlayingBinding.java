package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Holds the views of the now-playing layout. The fragment binding passes its theme in through
 * setTheme, and this layout adds it to its own scope.
 */
public abstract class ViewLiveAudioNowPlayingBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline30;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialCardView imageFrame;

  @NonNull
  public final ConstraintLayout liveMessage;

  @NonNull
  public final MaterialCardView liveMessageContainer;

  @NonNull
  public final View liveMessageSymbol;

  @NonNull
  public final TextView liveMessageText;

  @NonNull
  public final TextView playingNothingMessage;

  /**
   * This is a view inside the layout. It differs from the fragment binding's playingNow field,
   * which refers to this binding object.
   */
  @NonNull
  public final ConstraintLayout playingNow;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout subtitleContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout titleContainer;

  /**
   * May be null. Readers must tolerate a missing theme.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Fifteen view arguments are positional. The subclass must pass them in this exact order or the
   * casts and fields will mismatch.
   */
  protected ViewLiveAudioNowPlayingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline guideline30, ConstraintLayout headerContainer,
      TextView heading, ImageView image, MaterialCardView imageFrame,
      ConstraintLayout liveMessage, MaterialCardView liveMessageContainer, View liveMessageSymbol,
      TextView liveMessageText, TextView playingNothingMessage, ConstraintLayout playingNow,
      TextView subtitle, LinearLayout subtitleContainer, TextView title,
      ConstraintLayout titleContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline30 = guideline30;
    this.headerContainer = headerContainer;
    this.heading = heading;
    this.image = image;
    this.imageFrame = imageFrame;
    this.liveMessage = liveMessage;
    this.liveMessageContainer = liveMessageContainer;
    this.liveMessageSymbol = liveMessageSymbol;
    this.liveMessageText = liveMessageText;
    this.playingNothingMessage = playingNothingMessage;
    this.playingNow = playingNow;
    this.subtitle = subtitle;
    this.subtitleContainer = subtitleContainer;
    this.title = title;
    this.titleContainer = titleContainer;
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
  public static ViewLiveAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ViewLiveAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root.
    return ViewDataBinding.<ViewLiveAudioNowPlayingBinding>inflateInternal(inflater, R.layout.view_live_audio_now_playing, root, attachToRoot, component);
  }

  @NonNull
  public static ViewLiveAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ViewLiveAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_* attributes are not resolved and the view is left
    // unattached.
    return ViewDataBinding.<ViewLiveAudioNowPlayingBinding>inflateInternal(inflater, R.layout.view_live_audio_now_playing, null, false, component);
  }

  @NonNull
  public static ViewLiveAudioNowPlayingBinding bind(@NonNull View view) {
    // Uses the default binding component.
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
  public static ViewLiveAudioNowPlayingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of the now-playing layout, otherwise the cast fails.
    return (ViewLiveAudioNowPlayingBinding)bind(component, view, R.layout.view_live_audio_now_playing);
  }
}
