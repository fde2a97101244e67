/*
 * Gives typed access to the pager of the image-gallery layout, plus a bindable BoltTheme. The
 * inflate overloads inflate R.layout.fragment_image_gallery, and bind wraps a view already
 * inflated from it. The subclass supplies galleryPager once in its constructor. This binding sets
 * no adapter and no pages.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding for R.layout.fragment_image_gallery: a pager of full-screen gallery images.
 */
public abstract class FragmentImageGalleryBinding extends ViewDataBinding {
  /**
   * Found by id in the inflated tree. This binding sets no adapter or current page on it.
   */
  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 galleryPager;

  /**
   * The theme last passed to setTheme, or null until then; getTheme returns it.
   */
  @Bindable
  protected BoltTheme mTheme;

  protected FragmentImageGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.viewpager2.widget.ViewPager2 galleryPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.galleryPager = galleryPager;
  }

  /**
   * The implementation stores the theme and requests a rebind, but no view takes a colour from it.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that takes an explicit binding component; the plain overloads pass the default
   * one.
   */
  @Deprecated
  @NonNull
  public static FragmentImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentImageGalleryBinding>inflateInternal(inflater, R.layout.fragment_image_gallery, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentImageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place getRoot() itself.
   */
  @Deprecated
  @NonNull
  public static FragmentImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentImageGalleryBinding>inflateInternal(inflater, R.layout.fragment_image_gallery, null, false, bindingComponent);
  }

  /**
   * Wraps an already inflated fragment_image_gallery view with the default binding component.
   */
  public static FragmentImageGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentImageGalleryBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (FragmentImageGalleryBinding)bind(bindingComponent, view, R.layout.fragment_image_gallery);
  }
}
