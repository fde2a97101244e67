/*
 * Supplies artwork bitmaps to Media3 through its BitmapLoader interface, answering every request
 * with a ListenableFuture. Metadata requests prefer embedded artwork bytes, then a URI. URI loads
 * first check a five-entry cache keyed by the URI string, and on a miss hand that same cache to
 * AudioBitmapUtils.retrieveBitmap.
 */
package com.altero.pugpigaudio.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import android.util.Size
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.BitmapLoader
import com.google.common.util.concurrent.ListenableFuture
import com.altero.pugpigaudio.util.AudioBitmapUtils

class AudioBitmapLoader(val size: Size? = null) : BitmapLoader {

    private val bitmapCache = LruCache<String, Bitmap>(5)

    override fun supportsMimeType(mimeType: String) = true

    override fun decodeBitmap(data: ByteArray): ListenableFuture<Bitmap> =
        CallbackToFutureAdapter.getFuture { completer ->
            completer.set(BitmapFactory.decodeByteArray(data, 0, data.size))
        }

    override fun loadBitmap(uri: Uri): ListenableFuture<Bitmap> =
        CallbackToFutureAdapter.getFuture { completer ->
            val cachedImage = bitmapCache.get(uri.toString())
            if (cachedImage == null) {
                AudioBitmapUtils.retrieveBitmap(uri.toString(), size, bitmapCache) { bitmap -> completer.set(bitmap) }
            } else {
                completer.set(cachedImage)
            }
        }

    /**
     * Falls back in order: non-empty artworkData is decoded, else an artworkUri other than
     * Uri.EMPTY is loaded, else the future completes with null.
     */
    override fun loadBitmapFromMetadata(metadata: MediaMetadata): ListenableFuture<Bitmap> =
        metadata.artworkData?.takeIf { it.isNotEmpty() }?.let { decodeBitmap(it) } ?:
        metadata.artworkUri?.takeIf { it != Uri.EMPTY }?.let { loadBitmap(it) } ?:
        CallbackToFutureAdapter.getFuture { completer -> completer.set(null) }
}
