/*
 * Draws a filled bar from the left edge whose width is a percentage of the drawable's bounds. Both
 * setProgress and onBoundsChange recompute the cached bar width, so they can be called in either
 * order; draw only reads that cached value.
 */
package com.prilebex.skylex_app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class LinearProgressDrawable : Drawable() {

    private var progress = 0f

    fun setProgress(progress: Float) {
        this.progress = progress
        recalculateWidth()
        invalidateSelf()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply { style = Paint.Style.FILL }

    private var width = 0f
    private var height = 0f
    private var currentWidth = 0f

    override fun onBoundsChange(bounds: Rect) {
        width = bounds.right.toFloat() - bounds.left
        height = bounds.bottom.toFloat() - bounds.top
        recalculateWidth()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, currentWidth, height, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private fun recalculateWidth() {
        // Progress is a percentage: with a width of 200 and a progress of 25 the bar is 200 * 25 /
        // 100 = 50 pixels wide.
        currentWidth = width * progress / 100f
    }
}
