package com.altero.pugpigbolt.ui.toast

import android.app.Activity
import android.net.Uri
import android.view.View
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.util.StringUtils
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

/**
 * Shows toasts one at a time, in the order asked, over the foreground activity. A toast is named by
 * a key: its text is the localisable string `toast_<key>` (a format string filled with the given
 * parameters), its button label `toast_<key>_action`, and `toast_added` heads it when asked. A toast
 * equal to one already showing or waiting is dropped. With no foreground activity, toasts wait
 * until one is shown by a later request.
 */
class ToastManager {
    private data class Toast(val key: String, val text: String, val actionText: String?, val action: (() -> Unit)?)

    private val queue = ArrayDeque<Toast>()
    private var showing: Toast? = null

    fun showToast(key: String) = enqueue(key, false, emptyArray(), null)

    fun showToast(key: String, vararg formatParameters: String) = enqueue(key, false, arrayOf(*formatParameters), null)

    fun showToast(key: String, onAction: () -> Unit) = enqueue(key, false, emptyArray(), onAction)

    fun showToast(key: String, showAddedText: Boolean, onAction: (() -> Unit)?) = enqueue(key, showAddedText, emptyArray(), onAction)

    /**
     * From the web bridge: `{"key": name, "parameters": [..]}` for a named toast, or
     * `{"text": message, "action_text": label, "action_url": url}` for a toast the page words
     * itself; the action opens the URL through the app's deep-link routing.
     */
    fun showToastFromJson(json: String) {
        val data = try { JSONObject(json) } catch (e: Exception) {
            App.getLog().w("Malformed toast data: %s", json)
            return
        }
        val actionUrl = data.optString("action_url")
        val action: (() -> Unit)? = if (actionUrl.isNotEmpty()) {
            { App.foregroundActivity()?.let { App.handleDeepLink(it, Uri.parse(actionUrl)) } }
        } else null

        val text = data.optString("text")
        if (text.isNotEmpty()) {
            add(Toast("web", text, data.optString("action_text").ifEmpty { null }, action))
            return
        }
        val key = data.optString("key")
        if (key.isEmpty()) return
        val parameters = data.optJSONArray("parameters")
        val formatParameters = Array(parameters?.length() ?: 0) { parameters!!.optString(it) }
        enqueue(key, false, formatParameters, action)
    }

    private fun enqueue(key: String, showAddedText: Boolean, formatParameters: Array<String>, onAction: (() -> Unit)?) {
        var text = StringUtils.getNamedLocalisableString("toast_$key")
        if (text.isNullOrEmpty()) text = key
        if (formatParameters.isNotEmpty()) {
            text = try { String.format(text, *formatParameters) } catch (e: Exception) { text }
        }
        if (showAddedText) {
            val added = StringUtils.getNamedLocalisableString("toast_added")
            if (!added.isNullOrEmpty()) text = "$added\n$text"
        }
        val actionText = if (onAction != null) StringUtils.getNamedLocalisableString("toast_${key}_action") else null
        add(Toast(key, text, actionText?.ifEmpty { null }, onAction))
    }

    private fun add(toast: Toast) {
        App.runOnMainThread {
            if (showing?.sameAs(toast) == true || queue.any { it.sameAs(toast) }) return@runOnMainThread
            queue.addLast(toast)
            showNext()
        }
    }

    private fun Toast.sameAs(other: Toast) = key == other.key && text == other.text

    private fun showNext() {
        if (showing != null) return
        val activity: Activity = App.foregroundActivity() ?: return
        val toast = queue.removeFirstOrNull() ?: return
        val root = activity.findViewById<View>(android.R.id.content) ?: return
        showing = toast

        val snackbar = Snackbar.make(root, toast.text, if (toast.action != null) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT)
        if (toast.action != null) {
            snackbar.setAction(toast.actionText ?: "OK") { toast.action.invoke() }
        }
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                showing = null
                showNext()
            }
        })
        snackbar.show()
        App.getAnalytics().trackToastDisplayed(toast.key)
    }
}
