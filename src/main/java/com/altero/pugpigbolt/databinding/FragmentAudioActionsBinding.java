/*
 * Holds typed references to the views of the audio actions layout and the theme bound to them. It
 * also offers static entry points that either inflate that layout or wrap a view already inflated
 * from it. Each entry point passes R.layout.fragment_audio_actions to ViewDataBinding, which
 * returns the concrete binding; setTheme is left abstract, and FragmentAudioActionsBindingImpl
 * uses it to colour the header texts and action buttons. Callers inflate or bind first and set a
 * theme afterwards; the view fields are final and fixed at construction.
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

import com.altero.pugpigaudio.ui.views.AudioMaterialButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_audio_actions. The header shows the chosen track; the buttons act
 * on it.
 */
public abstract class FragmentAudioActionsBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once, in the constructor, from the array the library maps out of
   * the inflated tree, so it never changes for the life of the binding.
   */
  @NonNull
  public final AudioMaterialButton addToQueue;

  @NonNull
  public final AudioMaterialButton goToParent;

  @NonNull
  public final AudioMaterialButton goToQueue;

  /**
   * headerContainer and headerIcon are located by view id rather than by binding tag, and the
   * theme never styles them.
   */
  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final TextView headerDuration;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final TextView headerSubtitle;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final AudioMaterialButton playNext;

  @NonNull
  public final AudioMaterialButton playNow;

  @NonNull
  public final AudioMaterialButton share;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * _localFieldCount tells the base class how many observable fields to track; the concrete class
   * passes 0 because nothing here is observed.
   */
  protected FragmentAudioActionsBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      AudioMaterialButton addToQueue,
      AudioMaterialButton goToParent,
      AudioMaterialButton goToQueue,
      LinearLayout headerContainer,
      TextView headerDuration,
      ImageView headerIcon,
      TextView headerSubtitle,
      TextView headerTitle,
      AudioMaterialButton playNext,
      AudioMaterialButton playNow,
      AudioMaterialButton share) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addToQueue = addToQueue;
    this.goToParent = goToParent;
    this.goToQueue = goToQueue;
    this.headerContainer = headerContainer;
    this.headerDuration = headerDuration;
    this.headerIcon = headerIcon;
    this.headerSubtitle = headerSubtitle;
    this.headerTitle = headerTitle;
    this.playNext = playNext;
    this.playNow = playNow;
    this.share = share;
  }

  /**
   * Implementations must store the theme and request a rebind; the colours change on the next
   * binding pass, not during this call.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * With attachToRoot false the parent only supplies layout params, and the caller must add
   * getRoot() to a parent itself.
   */
  @NonNull
  public static FragmentAudioActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * bindingComponent must be a DataBindingComponent or null; the library casts it and uses it to
   * look up binding adapters.
   */
  @Deprecated
  @NonNull
  public static FragmentAudioActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentAudioActionsBinding>inflateInternal(inflater, R.layout.fragment_audio_actions, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the layout's root element are not
   * applied.
   */
  @NonNull
  public static FragmentAudioActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAudioActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentAudioActionsBinding>inflateInternal(inflater, R.layout.fragment_audio_actions, null, false, bindingComponent);
  }

  /**
   * The view must be the root of a tree inflated from fragment_audio_actions, so that its binding
   * tags match this layout.
   */
  public static FragmentAudioActionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAudioActionsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentAudioActionsBinding)bind(bindingComponent, view, R.layout.fragment_audio_actions);
  }
}
