package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.ZoomableImageView;

/**
 * Binding for R.layout.fragment_gallery_image. A full-screen image on black, with its caption,
 * count and copyright in white.
 */
public abstract class FragmentGalleryImageBinding extends ViewDataBinding {
  @NonNull
  public final TextView galleryCaption;

  @NonNull
  public final LinearLayout galleryCaptionContainer;

  @NonNull
  public final TextView galleryCopyright;

  @NonNull
  public final TextView galleryCount;

  /**
   * A ZoomableImageView from the app's own views; this binding exposes it but never sets its
   * image.
   */
  @NonNull
  public final ZoomableImageView galleryImage;

  /**
   * Exposed for callers; this binding never changes its visibility or progress.
   */
  @NonNull
  public final ProgressBar galleryProgress;

  /**
   * Stores the theme last given to setTheme; getTheme returns it, and it is null until a theme is
   * set.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * The view parameters follow alphabetical field order, not slot order. The subclass passes slots
   * 4, 3, 6, 5, 1 and 2, each cast to the matching type.
   */
  protected FragmentGalleryImageBinding(Object _bindingComponent,
      View _root,
      int _localFieldCount,
      TextView galleryCaption,
      LinearLayout galleryCaptionContainer,
      TextView galleryCopyright,
      TextView galleryCount,
      ZoomableImageView galleryImage,
      ProgressBar galleryProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.galleryCaption = galleryCaption;
    this.galleryCaptionContainer = galleryCaptionContainer;
    this.galleryCopyright = galleryCopyright;
    this.galleryCount = galleryCount;
    this.galleryImage = galleryImage;
    this.galleryProgress = galleryProgress;
  }

  /**
   * The implementation records the theme and requests a rebind, but that rebind applies no colour
   * to these views.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * Default-component inflate. root supplies layout params, and attachToRoot decides whether the
   * view is added to root.
   */
  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentGalleryImageBinding>inflateInternal(inflater, R.layout.fragment_gallery_image, root, attachToRoot, bindingComponent);
  }

  /**
   * Parentless, unattached inflate, so the caller must add getRoot() to a hierarchy.
   */
  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentGalleryImageBinding>inflateInternal(inflater, R.layout.fragment_gallery_image, null, false, bindingComponent);
  }

  /**
   * Binds an existing fragment_gallery_image view with the default binding component.
   */
  public static FragmentGalleryImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGalleryImageBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentGalleryImageBinding)bind(bindingComponent, view, R.layout.fragment_gallery_image);
  }
}
