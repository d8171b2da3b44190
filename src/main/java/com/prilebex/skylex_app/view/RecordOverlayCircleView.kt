/*
 * Draws a microphone icon on a solid blue disc, behind which a translucent blue circle pulses
 * while startPulsatingAnimation runs. A ValueAnimator writes borderRadius on each frame, and its
 * setter invalidates so onDraw repaints the larger circle, then the smaller one, then the icon on
 * top. All geometry comes from the record_audio_overlay_size dimension rather than the measured
 * view size. Stopping cancels the animator and sets the radius to 0, which hides the larger
 * circle.
 */
package com.prilebex.skylex_app.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.tint

class RecordOverlayCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    private val bigCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.color(R.color.dodger_blue)
        // 30% opacity: 255 * 0.3 = 76.5, truncated to 76.
        alpha = (255 * 0.3f).toInt()
        style = Paint.Style.FILL
    }

    private val smallCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.color(R.color.dodger_blue)
        style = Paint.Style.FILL
    }

    private var borderRadius = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val PULSATING_ANIMATION_DURATION = 700L
    /**
     * Built on first draw from the white-tinted drawable; if the drawable cannot be loaded, a 1x1
     * transparent bitmap keeps drawIcon working.
     */
    private val iconBitmap by lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_microphone).apply {
            tint(context.color(R.color.white))
        }?.toBitmap() ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }


    private val circleWidth = context.resources.getDimensionPixelSize(R.dimen.record_audio_overlay_size)
    private val circleCenter = circleWidth / 2f


    private var animator: ValueAnimator? = null

    override fun onDetachedFromWindow() {
        stopPulsatingAnimation()
        super.onDetachedFromWindow()
    }

    fun startPulsatingAnimation() {
        // Cancelling first keeps a repeated call from leaving two animators writing the radius.
        stopPulsatingAnimation()
        startAnimationInternal()
    }

    fun stopPulsatingAnimation() {
        animator?.cancel()
        borderRadius = 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBigCircle(canvas)
        drawSmallCircle(canvas)
        drawIcon(canvas)
    }

    private fun startAnimationInternal() {
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = PULSATING_ANIMATION_DURATION
            val bigCircleMaxRadius = circleCenter // The maximum value radius.
            val bigCircleMinRadius = circleCenter * 0.7f // The border radius value where we will make it smaller
            addUpdateListener { animator ->
                val animatedValue = animator.animatedValue as Float
                // Maps 0..1 onto 70%..100% of the half size; with a 300 px size, 0 gives 105 px
                // and 1 gives 150 px, always beyond the 90 px small circle.
                borderRadius = bigCircleMaxRadius - (bigCircleMaxRadius - bigCircleMinRadius) * (1 - animatedValue)
            }
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    private fun drawBigCircle(canvas: Canvas) {
        canvas.drawCircle(circleCenter, circleCenter, borderRadius, bigCirclePaint)
    }

    private fun drawSmallCircle(canvas: Canvas) {
        canvas.drawCircle(circleCenter, circleCenter, circleCenter * 0.6f, smallCirclePaint)
    }

    private fun drawIcon(canvas: Canvas) {
        canvas.drawBitmap(iconBitmap, (circleCenter - iconBitmap.width / 2f), (circleCenter - iconBitmap.height / 2f), null)
    }

}
