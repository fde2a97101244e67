/*
 * Loads bitmaps by URI from the active BoltBundle, optionally through an LruCache keyed by URI,
 * and shows them in ImageViews. applyBitmapToImageView tags the view with the URI, so a late
 * result for a view since reused for another URI is dropped.
 */
package com.altero.pugpigaudio.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.util.Size
import android.widget.ImageView
import com.altero.pugpigbolt.domain.BoltBundle
import com.altero.pugpigbolt.util.IRunnableWith

object AudioBitmapUtils {
    /** Wrapper for BoltBundle.getBitmapDrawable, with a convenient completion callback and caching support. **/
    fun retrieveBitmap(uri: String, size: Size? = null, lruCache: LruCache<String, Bitmap>?, onCompletion: IRunnableWith<Bitmap?>) {
        // A cached bitmap goes to onCompletion at once, and the chained let returns early,
        // skipping the bundle load.
        lruCache?.get(uri)?.let { onCompletion.run(it) }?.let { return }

        BoltBundle.activeBundle.getBitmapDrawable(uri, size) { drawable ->
            val bitmap = drawable?.bitmap
            // Only non-null bitmaps are cached, so a failed load is tried again on the next call.
            if (lruCache != null && bitmap != null) {
                lruCache.put(uri, bitmap)
            }
            onCompletion.run(bitmap)
        }
    }

    fun applyBitmapToImageView(uri: String, imageView: ImageView, fallbackDrawable: Drawable? = null, size: Size? = null, lruCache: LruCache<String, Bitmap>?, onCompletion: IRunnableWith<Boolean>?) {
        imageView.tag = uri
        val block = {
            retrieveBitmap(uri, size ?: Size(imageView.width, imageView.height), lruCache) { bitmap ->
                if (uri == imageView.tag) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                    } else if (fallbackDrawable != null) {
                        imageView.setImageDrawable(fallbackDrawable)
                    }
                    onCompletion?.run(bitmap != null)
                }
            }
        }

        // Before layout the view's width and height may be 0, so the default Size is read in a
        // posted block instead.
        if (!imageView.isLaidOut) {
            imageView.post {
                block()
            }
        } else {
            block()
        }
    }
}
