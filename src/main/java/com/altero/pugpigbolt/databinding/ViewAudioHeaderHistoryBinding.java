/*
 * Declares the binding for the history header layout: a title TextView, a separator View and a
 * bindable theme. Static factories inflate the layout or wrap a view already inflated from it. The
 * concrete class finds the views and implements setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.view_audio_header_history. The history header; the view holder sets its
 * colours and font.
 */
public abstract class ViewAudioHeaderHistoryBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so only base View methods are available through this field.
   */
  @NonNull
  public final View headerSeparator;

  @NonNull
  public final TextView headerTitle;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The local field count passed on is the number of observable fields the binding tracks.
   */
  protected ViewAudioHeaderHistoryBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      View headerSeparator,
      TextView headerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerSeparator = headerSeparator;
    this.headerTitle = headerTitle;
  }

  /**
   * Implemented by the concrete binding, which also raises a dirty flag and requests a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewAudioHeaderHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioHeaderHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioHeaderHistoryBinding>inflateInternal(inflater, R.layout.view_audio_header_history, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewAudioHeaderHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioHeaderHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioHeaderHistoryBinding>inflateInternal(inflater, R.layout.view_audio_header_history, null, false, bindingComponent);
  }

  /**
   * Binds to an existing view of this layout rather than inflating.
   */
  public static ViewAudioHeaderHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioHeaderHistoryBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ViewAudioHeaderHistoryBinding)bind(bindingComponent, view, R.layout.view_audio_header_history);
  }
}
