/*
 * Material button that drops to a quarter opacity when disabled and returns to full opacity when
 * enabled.
 */
package com.altero.pugpigaudio.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

class AudioMaterialButton : MaterialButton {
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // View alpha dims the text and background too, unlike the imageAlpha used by
        // AudioImageButton.
        alpha = if (enabled) 1f else 0.25f
    }
}
