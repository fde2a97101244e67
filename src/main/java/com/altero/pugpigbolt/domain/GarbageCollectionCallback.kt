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
        // A size limit of 0 removes every cached file but those kept.
        App.getDownloader().cache.reduceCacheSizeByRemovingOldestItems(0, keep)
        App.getLog().i("Garbage collection kept %d URLs (%d editions downloaded)",
            keep.size, library.downloadedIdentifiers.size)
    }

    override fun onFailure(t: Throwable) {
        App.getLog().w("Garbage collection failed: %s", t.localizedMessage)
    }
}
