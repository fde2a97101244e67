/*
 * Draws a filled rounded-rectangle bubble with a triangular arrow on its top or bottom edge, and
 * supplies an outline for it. draw takes an arrowHeight strip from the bounds on the arrow side,
 * rounds the rest, and fills both in one path with the shared paint. getOutlineProvider cuts the
 * same strip from the view's measured size, so the outline covers only the body. path and rect are
 * fields reset on each draw rather than allocated per frame.
 */
package com.altero.pugpigbolt.ui.tooltips

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.ColorInt
import com.altero.pugpigbolt.ui.util.Display

class TooltipDrawable(
        @ColorInt private val backgroundColor: Int,
        private val arrowOffset: Int,
        private val arrowHeight: Int,
        private val arrowDirection: ArrowDirection)
    : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val cornerRadius: Float = Display.dpToPixels(10).toFloat()
    private val arrowWidth: Float = Display.dpToPixels(10).toFloat()

    enum class ArrowDirection {
        UP, DOWN
    }

    init {
        paint.setColor(backgroundColor)
        paint.style = Paint.Style.FILL
    }

    private val path = Path()
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Copies the int bounds into the reused RectF; the indexed assignment is RectF.set(left,
        // top, right, bottom).
        rect[bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat()] = bounds.bottom.toFloat()
        path.reset()

        when (arrowDirection) {
            ArrowDirection.UP -> {
                rect.top += arrowHeight.toFloat()
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
                // arrowOffset moves the tip sideways from the centre. For example, if arrowWidth
                // is 10px, bounds 0..200 and an offset of -30 put the tip at x=70 and the base
                // from 65 to 75.
                val arrowCentre = bounds.exactCenterX() + arrowOffset
                val baseOfArrowPosition = bounds.top + arrowHeight
                // The tip sits on the outer edge and the base on the body's edge, so the triangle
                // fills only the strip removed from rect.
                path.moveTo(arrowCentre, bounds.top.toFloat())
                path.lineTo(arrowCentre - arrowWidth / 2, baseOfArrowPosition.toFloat())
                path.lineTo(arrowCentre + arrowWidth / 2, baseOfArrowPosition.toFloat())
                path.close()
            }

            ArrowDirection.DOWN -> {
                // Mirrors UP: the strip comes off the bottom and the tip points down to
                // bounds.bottom.
                rect.bottom -= arrowHeight.toFloat()
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
                val arrowCentre = bounds.exactCenterX() + arrowOffset
                val baseOfArrowPosition = bounds.bottom - arrowHeight
                path.moveTo(arrowCentre, bounds.bottom.toFloat())
                path.lineTo(arrowCentre - arrowWidth / 2, baseOfArrowPosition.toFloat())
                path.lineTo(arrowCentre + arrowWidth / 2, baseOfArrowPosition.toFloat())
                path.close()
            }
        }

        canvas.drawPath(path, paint)
    }

    override fun getIntrinsicHeight(): Int {
        val arrowSpace = when (arrowDirection) {
            ArrowDirection.UP, ArrowDirection.DOWN -> arrowHeight
            else -> 0
        }
        // Only the arrow's strip: the body has no size of its own, and a height taken from the
        // bounds would grow the view by the arrow on each measure.
        return arrowSpace
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        // Alpha and filter live on the shared paint, so invalidateSelf is needed for the change to
        // reach the next draw.
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.setColorFilter(colorFilter)
        invalidateSelf()
    }

    fun getOutlineProvider(): ViewOutlineProvider {
        return object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Built from the view's measured size rather than the drawable's bounds, so it
                // matches draw only when the drawable spans the whole view.
                val rect = Rect(0, 0, view.measuredWidth, view.measuredHeight)

                when (arrowDirection) {
                    ArrowDirection.UP -> rect.top += arrowHeight
                    ArrowDirection.DOWN -> rect.bottom -= arrowHeight
                }
                // Uses the same cornerRadius as draw so the outline's corners line up with the
                // painted body.
                outline.setRoundRect(rect, cornerRadius)
            }
        }
    }
}
