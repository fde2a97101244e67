/*
 * Turns each Action into an app-scoped broadcast and back. buildIntent names the intent by putting
 * the prefix before the enum name and limits it to the caller's package. intentFilter registers
 * every prefixed name, and onReceive strips the prefix and passes the matching Action to onAction.
 */
package com.altero.pugpigaudio.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.altero.pugpigbolt.util.IRunnableWith

class AudioActionBroadcastReceiver(
        val onAction: IRunnableWith<Action>
) : BroadcastReceiver() {

    @Suppress("EnumEntryName")
    enum class Action {
        MediaItemsAdded,
        LiveMediaItemsAdded,
    }

    companion object {
        private const val ACTION_PREFIX = "com.altero.pugpigaudio.android."

        fun buildIntent(context: Context, action: Action): Intent =
                Intent("$ACTION_PREFIX${action.name}").setPackage(context.packageName)
    }

    val intentFilter: IntentFilter
        get() {
            val filter = IntentFilter()
            for (action in Action.values()) {
                filter.addAction("$ACTION_PREFIX${action.name}")
            }
            return filter
        }

    override fun onReceive(context: Context, intent: Intent) {
        // Action.valueOf throws on any name it does not match, so runCatching turns a foreign or
        // missing action into null and nothing runs.
        intent.action?.removePrefix(ACTION_PREFIX)?.let { action ->
            runCatching { Action.valueOf(action) }.getOrNull()?.let { onAction.run(it) }
        }
    }
}
