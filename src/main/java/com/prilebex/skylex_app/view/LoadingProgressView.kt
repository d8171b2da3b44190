/*
 * Draws a circular progress indicator over an image view: a translucent black disc, then a white
 * arc swept from the 3 o'clock position in proportion to currentProgress, then an optional icon
 * centered on top. Callers push state through updateProgress and updateIcon. Both return early
 * when the value is unchanged and otherwise invalidate, so onDraw repaints the three layers in
 * that order. The icon is turned into a bitmap once per resource id and kept in iconBitmap, which
 * onDraw reuses.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color.BLACK
import android.graphics.Color.WHITE
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.prilebex.base.utils.dpToPx

class LoadingProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) :
    AppCompatImageView(context, attrs, defStyle) {

    private val maxAngle = 360f
    private val maxProgress = 100
    private var iconBitmap: Bitmap? = null

    private val progressWidth = 2.dpToPx.toFloat()

    private val bgPaint =
        Paint(ANTI_ALIAS_FLAG).apply {
            color = BLACK
            // 102 out of 255 makes the disc roughly 40% opaque, so the image underneath stays
            // visible.
            alpha = 102
            style = Paint.Style.FILL
        }
    private val progressPaint =
        Paint(ANTI_ALIAS_FLAG).apply {
            color = WHITE
            style = Paint.Style.STROKE
            strokeWidth = progressWidth
        }
    private val closeIconPaint =
        Paint().apply { colorFilter = PorterDuffColorFilter(WHITE, PorterDuff.Mode.SRC_IN) }

    private var minProgress = 0
    private var iconRes = -1

    var currentProgress = minProgress

    /**
     * The equality check runs before clamping, and values above maxProgress are stored as 100, so
     * 150 draws a full circle.
     */
    fun updateProgress(progress: Int) {
        if (progress == currentProgress) return
        currentProgress = progress
        if (currentProgress > maxProgress) {
            currentProgress = maxProgress
        }
        this.invalidate()
    }

    fun updateIcon(@DrawableRes image: Int) {
        if (iconRes == image) return
        iconRes = image
        // The bitmap is rebuilt here rather than in onDraw, so an icon change costs one conversion
        // and not one per frame.
        iconBitmap = createIconBitmap()
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.run {
            drawBg()
            drawProgress()
            drawCloseIcon()
        }
    }

    private fun Canvas.drawBg() {
        val radius = this@LoadingProgressView.width / 2f
        // Centre and radius both come from width; for width 100 the centre is (50, 50) and the
        // radius 48, the 2px inset keeping the edge inside the view.
        drawCircle(radius, radius, radius - 2f, bgPaint)
    }

    /**
     * With no cached bitmap this retries createIconBitmap while drawing; while iconRes is -1 that
     * yields null, so nothing is drawn and the retry repeats every frame.
     */
    private fun Canvas.drawCloseIcon() {
        iconBitmap?.let {
            drawBitmap(
                it,
                (this@LoadingProgressView.width.minus(it.width)) / 2f,
                (this@LoadingProgressView.height.minus(it.height)) / 2f,
                closeIconPaint
            )
        }
            ?: kotlin.run {
                iconBitmap = createIconBitmap()
                iconBitmap?.let {
                    drawBitmap(
                        it,
                        (this@LoadingProgressView.width.minus(it.width)) / 2f,
                        (this@LoadingProgressView.height - it.height) / 2f,
                        closeIconPaint
                    )
                }
            }
    }

    private fun Canvas.drawProgress() {
        // The oval is inset 5px on each side, and useCenter is false, so only the stroked rim of
        // the arc is painted, not a pie wedge.
        this.drawArc(
            5f,
            5f,
            this@LoadingProgressView.width - 5f,
            this@LoadingProgressView.height - 5f,
            0f,
            progressToAngle(),
            false,
            progressPaint
        )
    }

    private fun progressToAngle(): Float {
        // Float math maps 0..100 onto 0..360 degrees; progress 25 gives 25 * 360 / 100 = 90, a
        // quarter circle.
        return currentProgress * maxAngle / maxProgress
    }

    private fun createIconBitmap(): Bitmap? {
        if (iconRes == -1) return null
        val drawable = ContextCompat.getDrawable(context, iconRes)
        // A resource that resolves to no drawable throws IllegalStateException with this message
        // instead of returning null.
        checkNotNull(drawable) { "LoadingProgressView icon is null" }
        if (drawable is BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned unscaled, so its pixel size decides how
            // big the centered icon appears.
            return drawable.bitmap
        }
        // Other drawables are rasterized at their bounds if already set, else at their intrinsic
        // size; a drawable reporting -1 for that size makes createBitmap throw.
        val bitmap =
            Bitmap.createBitmap(
                if (drawable.bounds.isEmpty) drawable.intrinsicWidth else drawable.bounds.width(),
                if (drawable.bounds.isEmpty)
                    drawable.intrinsicHeight
                else drawable.bounds.height(),
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(bitmap)
        // The drawable's bounds are reset to fill the new bitmap so draw renders it at full size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
