package com.prilebex.skylex_app.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.prilebex.base.utils.dpToPx

/**
 * Draws the PlayPauseDrawable icon inside a stroked ring. Alpha and color filter apply to both.
 */
class PlayPauseCircleDrawable(context: Context) : Drawable() {
    private val playPauseDrawable = PlayPauseDrawable(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3.dpToPx.toFloat()
    }

    /**
     * Forwarded so the inner drawable picks its bitmap and redraws.
     */
    var usePlayIcon = false
        set(value) {
            field = value
            playPauseDrawable.setUsePlayIcon(value)
        }

    /**
     * The icon uses the same bounds, so it stays centered inside the ring.
     */
    override fun onBoundsChange(bounds: Rect) {
        playPauseDrawable.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        playPauseDrawable.draw(canvas)
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        val radius = width / 2f

        // The radius is half the width less 3. For example, 48 px wide gives radius 21, centered
        // at (24, height / 2).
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
