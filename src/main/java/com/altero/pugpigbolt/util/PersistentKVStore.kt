package com.altero.pugpigbolt.util

import android.os.Bundle
import android.os.ConditionVariable
import android.os.Handler
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppBroadcastReceiver

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import org.json.JSONObject

/**
 * Includes read/write methods for a JSON kvstore with last accessed dates.
 */
class PersistentKVStore(val path: File) : Any() {
    /**
     * Opens once, after the initial disk read. Every public method blocks on it, so no caller ever
     * sees the empty placeholder store.
     */
    private val isStoreReady = ConditionVariable()
    private val lock = ReentrantLock()

    private var jsonStore = JSONObject()

    init {
        // Immediately schedule a read of the data from disk, parsing it with JSONUtils
        App.INSTANCE.backgroundExecutor.execute {
            // A missing, empty or malformed file starts an empty store; the ready flag opens whatever
            // happens, but other read errors are not caught here.
            try {
                val fileData = try {
                    FileInputStream(path).use { it.readBytes() }.toString(Charsets.UTF_8)
                } catch (e: FileNotFoundException) {
                    "{}"
                }

                jsonStore = JSONUtils.parse(fileData) ?: JSONObject()
            } finally {
                isStoreReady.open()
            }
        }
    }

    fun get(key: String): String? {
        // Block until we've loaded data from disk
        isStoreReady.block()

        return lock.withLock {
            val entry = jsonStore.optJSONObject(key) ?: return null
            // Reading refreshes lastAccessedEpoch, so even a plain get() schedules a write.
            entry.put("lastAccessedEpoch", System.currentTimeMillis())
            jsonStore.put(key, entry)

            schedulePersist()

            entry.getString("value")
        }
    }

    fun set(key: String, value: String?) {
        // Block until we've loaded data from disk
        isStoreReady.block()

        lock.withLock {
            // Don't mind if this immediately replaces an existing entry
            if (value == null) {
                jsonStore.remove(key)
            } else {
                val new = JSONObject()
                new.put("value", value)
                new.put("lastAccessedEpoch", System.currentTimeMillis())
                jsonStore.put(key,  new)
            }
            schedulePersist()
        }

        // Also notify on the change
        App.runOnMainThread {
            val extras = Bundle()
            extras.putString(KeyKey, key)
            extras.putString(KeyValue, value)
            AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()),
                AppBroadcastReceiver.Action.KeyStoreWritten, extras)
        }
    }

    fun removeWhere(shouldBeRemoved: (key: String) -> Boolean) {
        // Block until we've loaded data from disk
        isStoreReady.block()

        // Matching keys are collected before removal, so the broadcasts below name exactly the
        // removed keys.
        val affectedKeys = mutableSetOf< String>()
        lock.withLock {
            val keys = jsonStore.keys()
            affectedKeys.addAll(keys.asSequence().filter(shouldBeRemoved).toSet())

            affectedKeys.forEach {
                jsonStore.remove(it)
            }

            schedulePersist()
        }

        // Also notify on each change
        App.runOnMainThread {
            affectedKeys.forEach { key ->
                val extras = Bundle()
                extras.putString(KeyKey, key)
                extras.putString(KeyValue, null)

                AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()),
                    AppBroadcastReceiver.Action.KeyStoreWritten, extras)
            }
        }
    }

    private val isWriteScheduled = AtomicBoolean(false)

    // At most one write is pending at a time; it runs 3 seconds after the first change.
    private fun schedulePersist() {
        val expected = false
        // Only the first change after a write sets the flag. Changes made within the 3000 ms delay
        // are included because the snapshot is taken when the write runs.
        if (isWriteScheduled.compareAndSet(expected, true)) {
            Handler(Looper.getMainLooper()).postDelayed({
                // The flag is cleared before the snapshot is taken, so a change made during the
                // write schedules another one.
                isWriteScheduled.set(false)

                App.INSTANCE.backgroundExecutor.execute {
                    // Release the lock while writing, by copying the data
                    val data = lock.withLock {
                        jsonStore.toString().encodeToByteArray()
                    }

                    writeAtomically(path, data)
                }
            }, 3000)
        }
    }

    companion object {
        const val KeyKey = "Key"
        const val KeyValue = "Value"
    }
}
