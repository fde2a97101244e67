package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.google.common.util.concurrent.FutureCallback
import okhttp3.HttpUrl

/**
 * Ends an EditionLibrary garbage-collection pass: every cached file whose URL is not in the kept
 * set (the downloaded editions' feeds and assets, and the force-keep list) is removed from the
 * downloader's cache.
 */
class GarbageCollectionCallback(private val library: EditionLibrary) : FutureCallback<Set<HttpUrl>> {
    override fun onSuccess(keep: Set<HttpUrl>?) {
        if (keep == null) return
        val removed = App.getDownloader().cache.removeAllExcept(keep)
        App.getLog().i("Garbage collection kept %d URLs and removed %d cached files (%d editions downloaded)",
            keep.size, removed, library.downloadedIdentifiers.size)
    }

    override fun onFailure(t: Throwable) {
        App.getLog().w("Garbage collection failed: %s", t.localizedMessage)
    }
}
