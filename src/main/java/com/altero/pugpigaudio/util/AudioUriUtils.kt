/*
 * Treats only file-scheme URIs as local; non-empty, non-local URI strings count as shareable.
 */
package com.altero.pugpigaudio.util

import android.net.Uri

object AudioUriUtils {
    fun isLocalFile(uri: Uri?): Boolean = uri != null && uri.scheme != null && uri.scheme == "file"

    fun isShareable(uri: String?): Boolean = !uri.isNullOrEmpty() && !isLocalFile(Uri.parse(uri))
}
