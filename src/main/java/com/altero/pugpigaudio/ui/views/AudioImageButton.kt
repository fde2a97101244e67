package com.altero.pugpigaudio.ui.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * Button used in the Media Player. This class handles animation for the various press and release states of the button.
 */
open class AudioImageButton : AppCompatImageButton {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Shrinks to 90% of full size while pressed and restores full size on release.
        changeScale(if (pressed) 0.9f else 1f)
    }

    /**
     * Scales the button up or down when it is pressed
     *
     * @param size The scale to set the button to
     */
    private fun changeScale(size: Float) {
        val x = ObjectAnimator.ofFloat(this, "scaleX", size)
        val y = ObjectAnimator.ofFloat(this, "scaleY", size)
        // Both axes animate together over 10 ms, so the scale change looks almost instant.
        x.duration = 10
        y.duration = 10
        val set = AnimatorSet()
        set.play(x).with(y)
        set.start()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // imageAlpha runs from 0 to 255, so 63 dims only the image to about 25% (63/255 ≈ 0.247).
        imageAlpha = if (enabled) 255 else 63
    }
}
