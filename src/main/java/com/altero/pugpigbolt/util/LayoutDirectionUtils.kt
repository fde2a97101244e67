package com.altero.pugpigbolt.util

import android.text.TextUtils
import android.view.View

import com.altero.pugpigbolt.domain.BoltBundle

/**
 * A utility for determining the layout direction from the active bundle's preferred locale.
 */
object LayoutDirectionUtils {
    /**
     * Returns the text direction string ("rtl" or "ltr") for the active bundle's preferred locale.
     */
    @JvmStatic fun directionString(): String {
        // Any direction other than RTL maps to "ltr".
        return when (TextUtils.getLayoutDirectionFromLocale(BoltBundle.activeBundle.preferredLocale)) {
            View.LAYOUT_DIRECTION_RTL -> "rtl"
            else -> "ltr"
        }
    }

    /**
     * Uses the same locale check as directionString().
     */
    @JvmStatic fun isRtl(): Boolean {
        return View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(BoltBundle.activeBundle.preferredLocale)
    }
}
