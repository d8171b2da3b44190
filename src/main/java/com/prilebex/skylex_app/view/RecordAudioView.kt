/*
 * Shows a recording overlay driven by touch events forwarded through inTouchDelegate. startRecord
 * fades it in, starts the circle pulse and a blinking red indicator, and resets the
 * slide-to-cancel label. While the finger moves, the label follows it leftward and fades.
 * Releasing or cancelling the gesture stops with success, while dragging to the view's horizontal
 * midpoint stops with failure. stopRecord reports the outcome through onRecordStopped at once,
 * then fades the view out and tears the animations down only after the fade; initViewSize matches
 * the slider height to the input field and offsets the circle.
 */
package com.prilebex.skylex_app.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import androidx.core.view.isVisible
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import kotlin.math.min

class RecordAudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private val circleSize = context.resources.getDimensionPixelSize(R.dimen.record_audio_overlay_size)
    private val recordIconOffset = 16.dpToPx
    /**
     * Starting translationX of the slide-to-cancel label, shifted left by half the circle plus
     * 24dp and the icon offset; e.g. a 300 px circle at 3x density gives -(150 + 72 + 48) = -270
     * px.
     */
    private val slideToCancelInitialOffset = -(circleSize / 2f + 24.dpToPx + recordIconOffset)

    /**
     * Blinking animation of the record indicator; it is rebuilt on each startRecord and started
     * only when the fade-in ends.
     */
    private var indicatorAnimator: ObjectAnimator? = null

    /**
     * Handler an owner forwards touch events to; it consumes every event it receives.
     */
    val inTouchDelegate: (MotionEvent) -> Boolean = ::onIncomingTouch
    /**
     * Receives true when the gesture ends normally and false when it is dragged far enough to
     * cancel.
     */
    var onRecordStopped: (Boolean) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.view_record_audio, this)
        // A corner radius of half of 10dp turns a 10dp-sized indicator into a circle.
        findViewById<View>(R.id.v_record_indicator).background = MaterialShapeDrawable(ShapeAppearanceModel.builder().setAllCornerSizes(10.dpToPx / 2f).build()).apply {
            fillColor = ColorStateList.valueOf(context.color(R.color.scarlet))
        }
    }

    fun updateTimerValue(timer: String) {
        findViewById<TextView>(R.id.tv_recorded_time).text = timer
    }

    fun startRecord() {
        alpha = 0f
        isVisible = true
        animate().setDuration(FADE_ANIMATION_DURATION)
            .setInterpolator(AccelerateInterpolator())
            .alpha(1f)
            .withStartAction {
                findViewById<AppCompatTextView>(R.id.tv_slide_to_cancel).translationX = slideToCancelInitialOffset
                findViewById<AppCompatTextView>(R.id.tv_slide_to_cancel).alpha = 1f
                findViewById<RecordOverlayCircleView>(R.id.v_record_overlay).startPulsatingAnimation()
            }.withEndAction {
                indicatorAnimator?.start()
            }
            .start()
        // Runs synchronously right after start(), so the animator exists before the fade's end
        // action tries to start it; any earlier animator is cancelled inside.
        prepareIndicatorAnimation()
        // The slider's height is set through layoutParams in initViewSize, which needs a new
        // layout pass to take effect.
        findViewById<ConstraintLayout>(R.id.v_audio_slider).requestLayout()
    }

    fun initViewSize(inputViewHeight: Int) {
        // Offsets the circle by half its size minus 24dp, with Y 2dp smaller; e.g. 300 px at 3x
        // density gives X 78 px and Y 72 px.
        val translationX = ((circleSize / 2f) - 24.dpToPx)
        val translationY = translationX - 2.dpToPx

        findViewById<ConstraintLayout>(R.id.v_audio_slider).layoutParams.height = inputViewHeight
        val pulsarCircleView = findViewById<RecordOverlayCircleView>(R.id.v_record_overlay)
        pulsarCircleView.translationX = translationX
        pulsarCircleView.translationY = translationY
    }

    fun stopRecord(success: Boolean) {
        stopRecordAnimation()
        // The listener fires immediately, before the fade-out has finished.
        onRecordStopped(success)
    }

    fun showTopDivider(show: Boolean) {
        findViewById<View>(R.id.divider).isVisible = show
    }

    private fun stopRecordAnimation() {
        animate().setDuration(FADE_ANIMATION_DURATION)
            .setInterpolator(AccelerateInterpolator())
            .alpha(0f)
            .withEndAction {
                // Cleanup waits for the fade so the animations stay visible while fading; the
                // indicator alpha is reset because cancelling can leave it mid-blink.
                isVisible = false
                indicatorAnimator?.cancel()
                findViewById<RecordOverlayCircleView>(R.id.v_record_overlay).stopPulsatingAnimation()
                findViewById<View>(R.id.v_record_indicator).alpha = 1f
            }.start()
    }

    private fun prepareIndicatorAnimation() {
        indicatorAnimator?.cancel()
        indicatorAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.v_record_indicator), ALPHA, 1f, 0f).also {
            it.repeatCount = ObjectAnimator.INFINITE
            it.repeatMode = ObjectAnimator.REVERSE
            it.duration = INDICATOR_ANIMATION_DURATION
        }
    }

    override fun onDetachedFromWindow() {
        // The indicator repeats forever, so it is cancelled when the view leaves the window.
        indicatorAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Always returns true, so the forwarded gesture is fully consumed here.
     */
    private fun onIncomingTouch(event: MotionEvent) = true.also {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecord(true)
            MotionEvent.ACTION_MOVE -> {
                animateSlideToCancel(event.x, event.rawX)
                // Reaching the view's horizontal midpoint in screen coordinates cancels the
                // recording.
                if (event.rawX <= width / 2f) stopRecord(false)
            }
        }
    }

    private fun animateSlideToCancel(eventX: Float, eventRawX: Float) {
        // The label only moves left: a positive x keeps the starting offset, while an x of -100 px
        // puts it 100 px further left.
        findViewById<AppCompatTextView>(R.id.tv_slide_to_cancel).translationX = min(slideToCancelInitialOffset, eventX + slideToCancelInitialOffset)
        // slideStart is half the width minus the icon offset, and alpha rises linearly from 0
        // there to 1 at twice that screen x. E.g. width 1080 and offset 48 px give slideStart 492,
        // so rawX 738 yields alpha 0.5 and rawX 492 or less yields 0.
        val slideStart = (width - recordIconOffset - (width / 2)).toFloat()
        val maxDistance = slideStart
        findViewById<AppCompatTextView>(R.id.tv_slide_to_cancel).alpha = MathUtils.clamp((eventRawX - slideStart) / maxDistance * MAX_SLIDE_ALPHA, MIN_SLIDE_ALPHA, MAX_SLIDE_ALPHA)
    }

    companion object {
        private const val INDICATOR_ANIMATION_DURATION = 500L
        private const val FADE_ANIMATION_DURATION = 250L
        private const val MIN_SLIDE_ALPHA = 0f
        private const val MAX_SLIDE_ALPHA = 1f
    }
}
