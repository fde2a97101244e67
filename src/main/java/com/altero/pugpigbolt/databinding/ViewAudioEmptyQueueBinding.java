/*
 * Declares the binding for the empty-queue layout: one message TextView plus a bindable theme.
 * Static factories either inflate the layout or attach to a view already inflated from it.
 * Subclasses implement setTheme, which is where the theme reaches the view.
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
 * Binding for R.layout.view_audio_empty_queue. The message shown in place of an empty queue; its
 * link colour is set with the text.
 */
public abstract class ViewAudioEmptyQueueBinding extends ViewDataBinding {
  /**
   * Final and non-null: assigned once, from the view found when the layout is mapped.
   */
  @NonNull
  public final TextView emptyQueueMessage;

  @Bindable
  protected BoltTheme mTheme;

  protected ViewAudioEmptyQueueBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      TextView emptyQueueMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyQueueMessage = emptyQueueMessage;
  }

  /**
   * Abstract, so the concrete binding can mark its views dirty and schedule a rebind after storing
   * the theme.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ViewAudioEmptyQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioEmptyQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioEmptyQueueBinding>inflateInternal(inflater, R.layout.view_audio_empty_queue, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewAudioEmptyQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioEmptyQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ViewAudioEmptyQueueBinding>inflateInternal(inflater, R.layout.view_audio_empty_queue, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static ViewAudioEmptyQueueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioEmptyQueueBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ViewAudioEmptyQueueBinding)bind(bindingComponent, view, R.layout.view_audio_empty_queue);
  }
}
