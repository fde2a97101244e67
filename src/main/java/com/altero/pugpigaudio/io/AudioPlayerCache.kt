package com.altero.pugpigaudio.io

import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import com.altero.pugpigbolt.App
import java.io.File

/**
 * The store of downloaded audio (files/audio_downloads), shared by the download manager, which
 * writes it, and the player, which reads from it before the network. Also keeps the reader's
 * "available offline" choice: when on, queued tracks are downloaded.
 */
@UnstableApi
object AudioPlayerCache {
    private const val AVAILABLE_OFFLINE_KEY = "com.altero.pugpigaudio.io.AudioPlayerCache.availableOffline"

    private var simpleCache: SimpleCache? = null
    private var databaseProvider: StandaloneDatabaseProvider? = null

    @JvmStatic
    @Synchronized
    fun initialise() {
        if (simpleCache != null) return
        val context = App.getContext()
        val provider = StandaloneDatabaseProvider(context)
        databaseProvider = provider
        simpleCache = SimpleCache(File(context.filesDir, "audio_downloads"), NoOpCacheEvictor(), provider)
    }

    @JvmStatic
    val cache: SimpleCache
        get() {
            initialise()
            return simpleCache!!
        }

    @JvmStatic
    val database: StandaloneDatabaseProvider
        get() {
            initialise()
            return databaseProvider!!
        }

    @JvmStatic
    fun getAvailableOfflineEnabled(): Boolean =
        App.getSharedPreferences().getBoolean(AVAILABLE_OFFLINE_KEY, false)

    @JvmStatic
    fun writeAvailableOffline(enabled: Boolean) {
        App.getSharedPreferences().edit().putBoolean(AVAILABLE_OFFLINE_KEY, enabled).apply()
    }
}
