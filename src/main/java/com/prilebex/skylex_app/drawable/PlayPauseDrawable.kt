/*
 * Draws either a play or a pause bitmap centred in its bounds. The choice is made by
 * setUsePlayIcon, which also requests a redraw. Each bitmap is built from its resource on first
 * use and then kept, and the shared paint applies alpha and the color filter to whichever icon is
 * drawn.
 */
package com.prilebex.skylex_app.drawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.prilebex.skylex_app.R

class PlayPauseDrawable(context: Context) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val playIcon: Bitmap by lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_play)!!
                .toBitmap()
    }

    private val pauseIcon: Bitmap by lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_pause)!!
                .toBitmap()
    }

    private var usePlayIcon = false

    fun setUsePlayIcon(usePlayIcon: Boolean) {
        this.usePlayIcon = usePlayIcon
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        val icon = if (usePlayIcon) playIcon else pauseIcon

        // Centring uses the size of the bounds, not their position: with 48-wide bounds and a
        // 24-wide icon, the icon's left edge is at 24 - 12 = 12.
        canvas.drawBitmap(icon, width / 2f - icon.width / 2, height / 2f - icon.height / 2, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
