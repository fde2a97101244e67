/*
 * Queues tip requests from three entry points (a whole view, an explicit rect, or a JSON message
 * from a web page), filters them in showNext, and shows the first still-valid one as a PopupWindow
 * anchored to its container. State is shared across calls: pending holds waiting tips, active
 * holds the popup on screen, and a string set in shared preferences records seen ids. Each
 * dismissal goes through one listener that marks the tip seen and calls showNext again, so the
 * queue drains one tip at a time. Tips dropped by the filter are discarded rather than retried.
 */
package com.altero.pugpigbolt.ui.tooltips

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.ui.util.Display
import com.altero.pugpigbolt.util.StringUtils
import org.json.JSONObject

/**
 * Shows each tip once per install, one at a time. A tip is named by an id; its text is the
 * localisable `tooltip_<id>_title` and `tooltip_<id>_body` (a tip with neither is never shown). It
 * points at a rect in the coordinates of a container view, below the rect when it is in the upper
 * half of the window and above it otherwise. Tips asked for while one is showing wait in order.
 * Tapping the tip or outside it dismisses it and marks it seen.
 */
class TooltipManager {
    /**
     * rect is in the container's own coordinates; activity and fragment only decide whether the
     * host is still on screen when the tip's turn comes.
     */
    private class Tip(val id: String, val text: String?, val activity: Activity?, val fragment: Fragment?, val container: View, val rect: Rect)

    private val pending = ArrayDeque<Tip>()
    private var active: PopupWindow? = null

    fun isTipActive(): Boolean = active?.isShowing == true

    /**
     * Removes the whole seen set, so every id may show again; tips already pending or showing are
     * left as they are.
     */
    fun clearSeenTips() {
        App.getSharedPreferences().edit().remove(SEEN_KEY).apply()
    }

    fun scheduleTip(tipId: String, text: String?, activity: Activity?, fragment: Fragment?, container: View, rect: Rect) {
        // A showing id is no longer in pending, so it can be queued again here; when the showing
        // tip is dismissed it is marked seen, and showNext then drops the repeat.
        if (tipId.isEmpty() || hasSeen(tipId) || pending.any { it.id == tipId }) return
        // Copied so later changes to the caller's Rect do not move the tip.
        pending.addLast(Tip(tipId, text, activity, fragment, container, Rect(rect)))
        showNext()
    }

    fun scheduleViewTip(tipId: String, fragment: Fragment, view: View) {
        val rect = Rect(0, 0, view.width, view.height)
        // A view not yet laid out measures 0 by 0 and is skipped rather than queued.
        if (rect.isEmpty) return
        scheduleTip(tipId, null, null, fragment, view, rect)
    }

    /**
     * From the web bridge: `{"id": tip id, "text": optional text, "x", "y", "width", "height"}`,
     * the rect in CSS pixels of the web view.
     */
    fun scheduleTip(json: String, fragment: Fragment?, webView: WebView) {
        val data = try { JSONObject(json) } catch (e: Exception) {
            App.getLog().w("Malformed tooltip data: %s", json)
            return
        }
        val id = data.optString("id")
        if (id.isEmpty()) return
        // Values go through Display.dpToPixels, treating CSS pixels as dp; missing keys read as 0.
        val x = Display.dpToPixels(data.optInt("x"))
        val y = Display.dpToPixels(data.optInt("y"))
        val rect = Rect(x, y, x + Display.dpToPixels(data.optInt("width")), y + Display.dpToPixels(data.optInt("height")))
        scheduleTip(id, data.optString("text").ifEmpty { null }, null, fragment, webView, rect)
    }

    private fun hasSeen(tipId: String) = App.getSharedPreferences().getStringSet(SEEN_KEY, emptySet())!!.contains(tipId)

    private fun markSeen(tipId: String) {
        // Copied because the set returned by getStringSet must not be changed in place.
        val seen = HashSet(App.getSharedPreferences().getStringSet(SEEN_KEY, emptySet())!!)
        seen.add(tipId)
        App.getSharedPreferences().edit().putStringSet(SEEN_KEY, seen).apply()
    }

    private fun isHostShowing(tip: Tip): Boolean {
        // A fragment, when given, decides alone; otherwise the activity decides; with neither, the
        // container's attachment is used.
        tip.fragment?.let { return it.isAdded && it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
        tip.activity?.let { return !it.isFinishing && !it.isDestroyed }
        return tip.container.isAttachedToWindow
    }

    private fun showNext() {
        if (isTipActive()) return
        while (true) {
            val tip = pending.removeFirstOrNull() ?: return
            // Stale tips are discarded, not put back, and the loop moves on to the next one.
            if (hasSeen(tip.id) || !isHostShowing(tip) || !tip.container.isAttachedToWindow) continue
            val title = StringUtils.getNamedLocalisableString("tooltip_${tip.id}_title")
            // Supplied text replaces only the body; the title still comes from the localisable
            // strings.
            val body = tip.text ?: StringUtils.getNamedLocalisableString("tooltip_${tip.id}_body")
            val text = listOfNotNull(title?.ifEmpty { null }, body?.ifEmpty { null }).joinToString("\n")
            if (text.isEmpty()) continue
            show(tip, text)
            return
        }
    }

    private fun show(tip: Tip, text: String) {
        val context = tip.container.context
        val location = IntArray(2)
        tip.container.getLocationInWindow(location)
        val target = Rect(tip.rect).apply { offset(location[0], location[1]) }
        val windowHeight = tip.container.rootView.height
        // Example: a window height of 2000 and a target centred at y 600 give 600 < 1000, so the
        // tip sits below the rect with its arrow pointing up.
        val pointsUp = target.centerY() < windowHeight / 2

        val arrowHeight = Display.dpToPixels(8)
        val padding = Display.dpToPixels(12)
        val drawable = TooltipDrawable(BACKGROUND, 0, arrowHeight,
            if (pointsUp) TooltipDrawable.ArrowDirection.UP else TooltipDrawable.ArrowDirection.DOWN)
        val label = TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            background = drawable
            // The arrow side gets extra padding so the text stays clear of the arrow.
            setPadding(padding, padding + if (pointsUp) arrowHeight else 0, padding, padding + if (pointsUp) 0 else arrowHeight)
            outlineProvider = drawable.getOutlineProvider()
            elevation = Display.dpToPixels(4).toFloat()
            maxWidth = Display.dpToPixels(280)
        }
        // Measured up front so the popup can be placed from its size; maxWidth caps the width.
        label.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        var tappedInside = false
        val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        // tappedInside tells analytics whether the tip was dismissed by a tap on it.
        label.setOnClickListener { tappedInside = true; popup.dismiss() }
        val detachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            // Closes the tip when its container leaves the window, which also runs the dismiss
            // listener.
            override fun onViewDetachedFromWindow(v: View) { popup.dismiss() }
        }
        popup.setOnDismissListener {
            tip.container.removeOnAttachStateChangeListener(detachListener)
            active = null
            markSeen(tip.id)
            App.getAnalytics().trackTooltipDismissed(tip.id, tappedInside)
            showNext()
        }

        // Centred on the target and clamped at the left edge: a 300 px wide tip over a target
        // centred at x 100 gives 100 - 150 = -50, so it is placed at 0.
        val x = (target.centerX() - label.measuredWidth / 2).coerceAtLeast(0)
        val y = if (pointsUp) target.bottom else target.top - label.measuredHeight
        active = popup
        tip.container.addOnAttachStateChangeListener(detachListener)
        popup.showAtLocation(tip.container, Gravity.NO_GRAVITY, x, y)
        App.getAnalytics().trackTooltipDisplayed(tip.id)
    }

    companion object {
        private const val SEEN_KEY = "com.altero.pugpigbolt.tooltips.seen"
        private val BACKGROUND = Color.rgb(0x20, 0x20, 0x20)
    }
}
