/*
 * Declares the binding for one track row layout. It exposes ten views: title, subtitle, duration,
 * the image, the separator, the handle and its space, and the download frame with its download and
 * downloading icons. It also holds a bindable theme. The three-argument inflate passes a parent so
 * the row gets that parent's layout params, with attachToRoot choosing whether the row is added to
 * it.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.view_audio_item. One track of the queue or history list.
 */
public abstract class ViewAudioItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView download;

  /**
   * A FrameLayout holding no logic of its own; the two icon fields are separate views from it.
   */
  @NonNull
  public final FrameLayout downloadFrame;

  @NonNull
  public final ImageView downloading;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView handle;

  /**
   * A Space, which draws nothing and only takes up room in the row.
   */
  @NonNull
  public final Space handleSpace;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive in alphabetical field order. Four ImageViews and two TextViews share types,
   * so a misordered call would compile and then bind the wrong views.
   */
  protected ViewAudioItemBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      ImageView download,
      FrameLayout downloadFrame,
      ImageView downloading,
      TextView duration,
      ImageView handle,
      Space handleSpace,
      ImageView image,
      View separator,
      TextView subtitle,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.download = download;
    this.downloadFrame = downloadFrame;
    this.downloading = downloading;
    this.duration = duration;
    this.handle = handle;
    this.handleSpace = handleSpace;
    this.image = image;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * The concrete binding stores the theme, marks it dirty and requests a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewAudioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioItemBinding>inflateInternal(inflater, R.layout.view_audio_item, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewAudioItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioItemBinding>inflateInternal(inflater, R.layout.view_audio_item, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from this layout rather than inflating a new row.
   */
  public static ViewAudioItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioItemBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ViewAudioItemBinding)bind(bindingComponent, view, R.layout.view_audio_item);
  }
}
