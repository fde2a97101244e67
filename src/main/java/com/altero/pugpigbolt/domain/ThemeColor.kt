/*
 * Holds one colour for the light theme and one for the dark theme. It chooses between them at read
 * time from the app's dark-mode state and can travel through a Parcel.
 */
package com.altero.pugpigbolt.domain

import android.os.Parcel
import android.os.Parcelable
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppUtils

class ThemeColor : Parcelable {

    var lightColor: Int
    var darkColor: Int

    constructor(fn: (BoltTheme) -> Int) {
        lightColor = fn(App.INSTANCE.theme)
        // Without a dark theme the light colour is reused, so resolvedColor returns the same value
        // in both modes.
        darkColor = App.INSTANCE.darkTheme?.let(fn) ?: lightColor
    }

    fun resolvedColor(): Int =
        if (AppUtils.isAppInDarkmode()) darkColor
        else lightColor

    protected constructor(p: Parcel) {
        lightColor = p.readInt()
        darkColor = p.readInt()
    }

    /**
     * Light is written before dark, matching the order in which the Parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(lightColor)
        writeInt(darkColor)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThemeColor> = object : Parcelable.Creator<ThemeColor> {
            override fun createFromParcel(p: Parcel) = ThemeColor(p)
            override fun newArray(size: Int) = arrayOfNulls<ThemeColor>(size)
        }
    }
}
