/*
 * Declares the binding for the queue header layout. It exposes nine views: the content row, the
 * top and bottom separators, the title and subtitle, the download toggle with its download and
 * check icons, and the clear-all button. It also holds a bindable theme. Static inflate and bind
 * factories return the concrete binding for this layout, and the constructor only stores the views
 * it is given.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.view_audio_header_queue. The queue header: title, total time, the
 * download-all toggle and the clear-all button; the view holder sets its colours and fonts.
 */
public abstract class ViewAudioHeaderQueueBinding extends ViewDataBinding {
  /**
   * Content row, separate from the binding's root; all nine fields are final and set once in the
   * constructor.
   */
  @NonNull
  public final LinearLayout audioHeaderQueueContent;

  /**
   * The separators are plain Views, so only base View methods such as background or visibility
   * apply to them.
   */
  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final MaterialButton clearAllButton;

  @NonNull
  public final ImageView downloadIcon;

  /**
   * A FrameLayout rather than a button: the two icon fields are separate views from this
   * container.
   */
  @NonNull
  public final FrameLayout downloadToggle;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final View topSeparator;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive in alphabetical field order. Callers must keep this exact order: two Views,
   * two ImageViews and two TextViews share types, so a swap would still compile but put views in
   * the wrong fields.
   */
  protected ViewAudioHeaderQueueBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      LinearLayout audioHeaderQueueContent,
      View bottomSeparator,
      ImageView checkIcon,
      MaterialButton clearAllButton,
      ImageView downloadIcon,
      FrameLayout downloadToggle,
      TextView subtitle,
      TextView title,
      View topSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioHeaderQueueContent = audioHeaderQueueContent;
    this.bottomSeparator = bottomSeparator;
    this.checkIcon = checkIcon;
    this.clearAllButton = clearAllButton;
    this.downloadIcon = downloadIcon;
    this.downloadToggle = downloadToggle;
    this.subtitle = subtitle;
    this.title = title;
    this.topSeparator = topSeparator;
  }

  /**
   * The concrete binding stores the theme, raises its dirty bit and schedules a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioHeaderQueueBinding>inflateInternal(inflater, R.layout.view_audio_header_queue, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioHeaderQueueBinding>inflateInternal(inflater, R.layout.view_audio_header_queue, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static ViewAudioHeaderQueueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioHeaderQueueBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ViewAudioHeaderQueueBinding)bind(bindingComponent, view, R.layout.view_audio_header_queue);
  }
}
