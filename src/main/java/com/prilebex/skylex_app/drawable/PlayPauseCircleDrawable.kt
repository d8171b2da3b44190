/*
 * Draws a play or pause icon inside a stroked circle, and builds a checkable selector from two
 * such drawables. PlayPauseCircleDrawable wraps a PlayPauseDrawable and forwards its bounds,
 * alpha, color filter and icon choice to it, so the ring and the icon share one look.
 * createPausePlaySelectorDrawable shows the pause icon when checked and the play icon otherwise,
 * and tints the selector with one SRC_IN filter made from a color resource.
 */
package com.prilebex.skylex_app.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

import androidx.annotation.ColorRes

import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.base.utils.ext.color

class PlayPauseCircleDrawable(context: Context) : Drawable() {
    private val playPauseDrawable = PlayPauseDrawable(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPx.toFloat()
    }

    /**
     * Setting this only forwards the choice to the inner drawable, which invalidates itself.
     */
    var usePlayIcon = false
        set(value) {
            field = value
            playPauseDrawable.setUsePlayIcon(value)
        }

    override fun onBoundsChange(bounds: Rect) {
        playPauseDrawable.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        playPauseDrawable.draw(canvas)
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        // The radius comes from the width alone, and the ring is drawn 3 pixels inside it: for 48
        // by 48 bounds the circle is centred at 24, 24 with a radius of 21.
        val radius = width / 2f

        canvas.drawCircle(radius, height / 2f, radius - 3, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        playPauseDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        playPauseDrawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

fun createPausePlaySelectorDrawable(context: Context, @ColorRes color: Int): Drawable =
        StateListDrawable().apply selector@{
            val colorFilter = PorterDuffColorFilter(
                    context.color(color),
                    PorterDuff.Mode.SRC_IN
            )

            val checkedState = intArrayOf(android.R.attr.state_checked)
            addState(checkedState, PlayPauseCircleDrawable(context).apply {
                usePlayIcon = false
                // The label makes this set the filter on the selector, not on this child.
                this@selector.colorFilter = colorFilter
            })

            val unCheckedState = intArrayOf(-android.R.attr.state_checked)
            addState(unCheckedState, PlayPauseCircleDrawable(context).apply {
                usePlayIcon = true
                this@selector.colorFilter = colorFilter
            })
        }
