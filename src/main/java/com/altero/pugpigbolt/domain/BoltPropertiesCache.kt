/*
 * Keeps the latest downloaded Bolt properties and publishes them through flows. fetchLatest
 * downloads on the main dispatcher, setting state on success or fetchFailed on error, while the
 * shared isChecking flag drops overlapping calls. collectOnMain hands each successful result to a
 * callback, with the last one replayed to late collectors.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.util.IRunnableWith
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class BoltPropertiesCache {
    private val isChecking = AtomicBoolean(false)

    private val _state = MutableStateFlow<BoltProperties?>(null)
    val state: StateFlow<BoltProperties?> = _state

    private val _fetchFailed = MutableStateFlow(false)
    val fetchFailed: StateFlow<Boolean> = _fetchFailed

    /**
     * Holds only the newest value, so tryEmit never fails for lack of room.
     */
    private val fetched = MutableSharedFlow<BoltProperties?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun fetchLatest(downloader: NewDownloader) {
        // Overlapping calls return at once; they are not queued.
        if (!isChecking.compareAndSet(false, true)) return
        // Cleared first so a failure reflects only the latest attempt.
        _fetchFailed.value = false
        val scope = CoroutineScope(Dispatchers.Main)

        scope.launch {
            try {
                val properties = BoltProperties.fetchLatest(downloader)
                _state.value = properties

                // Replayed so that collectors added later still receive the latest properties
                fetched.tryEmit(properties)
            } catch (e: Exception) {
                App.getLog().w("Error while fetching Bolt properties: %s", e)
                _fetchFailed.value = true
            } finally {
                // Reset in finally so a failed download still lets the next call run.
                isChecking.set(false)
            }
        }
    }

    fun collectOnMain(collector: IRunnableWith<BoltProperties>) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            fetched.collect { properties -> collector.run(properties) }
        }
    }
}
