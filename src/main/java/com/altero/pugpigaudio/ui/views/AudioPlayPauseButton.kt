/*
 * Toggles an image button between play, pause and failed icons, each with its own content
 * description and tint. Setting isPlaying or isFailed calls updateButtonState, which applies the
 * drawable, description and tint together, and isFailed wins over isPlaying. Clicks go to
 * pauseOnClickListener while isPlaying is true and to playOnClickListener otherwise, including in
 * the failed state.
 */
package com.altero.pugpigaudio.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.util.StringUtils

/**
 * Implementation of [AudioImageButton] used in the Media Player. This class handles the toggling between play and pause icons and
 * forwards clicks to the matching play or pause listener.
 */
class AudioPlayPauseButton : AudioImageButton {

    var playOnClickListener: View.OnClickListener? = null
    var pauseOnClickListener: View.OnClickListener? = null

    var isPlaying: Boolean = false
        set(value) {
            field = value
            updateButtonState()
        }
    var isFailed: Boolean = false
        set(value) {
            field = value
            updateButtonState()
        }

    /**
     * Both tints stay 0 until setPlayIcon or setPauseIcon supplies a colour.
     */
    private var playTintColor = 0
    private var pauseTintColor = 0

    private var playDrawable: Drawable? = AppCompatResources.getDrawable(
            context,
            R.drawable.play_circle
    )

    private var pauseDrawable: Drawable? = AppCompatResources.getDrawable(
            context,
            R.drawable.pause_circle
    )

    private val failedDrawable: Drawable? = AppCompatResources.getDrawable(
            context,
            R.drawable.audio_failed
    )

    private val contentDescriptionPlay: String =
            StringUtils.getLocalisableString(R.string.audioplayer_description_control_play)
    private val contentDescriptionPause: String =
            StringUtils.getLocalisableString(R.string.audioplayer_description_control_pause)
    private val contentDescriptionFailed: String =
            StringUtils.getLocalisableString(R.string.audioplayer_description_control_failed)


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Fit the icon inside the view and drop the default background so only the drawable shows.
        scaleType = ImageView.ScaleType.FIT_CENTER
        background = null
        // isPlaying is read on each click, not when the listener is set, so routing follows the
        // latest state.
        setOnClickListener {
            if (isPlaying) {
                pauseOnClickListener?.onClick(it)
            } else {
                playOnClickListener?.onClick(it)
            }
        }
        // Property initializers have run by this point, so the drawables and strings are loaded
        // before the first redraw.
        updateButtonState()
    }

    /**
     * Stores the icon and tint without redrawing; the change shows after the next isPlaying or
     * isFailed assignment.
     */
    fun setPlayIcon(drawable: Drawable, tint: Int) {
        drawable.setTint(tint)
        playTintColor = tint
        playDrawable = drawable
    }

    fun setPauseIcon(drawable: Drawable, tint: Int) {
        drawable.setTint(tint)
        pauseTintColor = tint
        pauseDrawable = drawable
    }

    private fun updateButtonState() {
        if (isFailed) {
            setImageDrawable(failedDrawable)
            contentDescription = contentDescriptionFailed
            // we revert to play tint when it's failed
            imageTintList = ColorStateList.valueOf(playTintColor)
        } else {
            setImageDrawable(if (isPlaying) pauseDrawable else playDrawable)
            contentDescription = if (isPlaying) contentDescriptionPause else contentDescriptionPlay
            // The tint is reapplied on every state change; for example, isPlaying = true switches
            // to pauseDrawable with pauseTintColor.
            imageTintList = ColorStateList.valueOf(if (isPlaying) pauseTintColor else playTintColor)
        }
    }
}
