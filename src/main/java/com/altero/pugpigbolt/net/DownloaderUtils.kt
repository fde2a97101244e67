package com.altero.pugpigbolt.net

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import com.altero.pugpigbolt.util.IRunnableWith
import okhttp3.Response

/**
 * Helpers for handling downloaded responses.
 */
object DownloaderUtils {

    /**
     * Decodes the body of a successful [response] as an image, subsampled by powers of two so that
     * it is no smaller than [fitsIn] where given, and hands it to [callback] (null for no response,
     * an HTTP error or an undecodable body). The response is closed.
     */
    @JvmStatic
    fun decodeBitmapFromResponse(response: Response?, fitsIn: Size?, callback: IRunnableWith<Bitmap?>) {
        if (response == null) {
            callback.run(null)
            return
        }
        val bitmap = response.use {
            if (!it.isSuccessful) {
                null
            } else {
                try {
                    decode(it.body.bytes(), fitsIn)
                } catch (e: Exception) {
                    null
                } catch (e: OutOfMemoryError) {
                    null
                }
            }
        }
        callback.run(bitmap)
    }

    @JvmStatic
    fun decode(bytes: ByteArray, fitsIn: Size?): Bitmap? {
        val options = BitmapFactory.Options()
        if (fitsIn != null && fitsIn.width > 0 && fitsIn.height > 0) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            var sample = 1
            if (options.outWidth > 0 && options.outHeight > 0) {
                while (options.outWidth / (sample * 2) >= fitsIn.width && options.outHeight / (sample * 2) >= fitsIn.height) {
                    sample *= 2
                }
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }
}
