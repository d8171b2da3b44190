/*
 * Lets the child with id message_parent_view be dragged horizontally, with its right edge held
 * between its laid-out position and that position minus containerType.maxOffset, then animates it
 * back when released. Touch events reach a ViewDragHelper from both onInterceptTouchEvent and
 * onTouchEvent. Its callback clamps each proposed position and passes the resulting right edge to
 * onViewMoved. onViewMoved scales and fades the reply view, and when the end bound is hit it
 * vibrates and sets isEndReached. When the return animation ends it sees that flag and calls
 * onViewSwiped. shouldVibrate limits the end trigger to once per trip and is re-armed only back at
 * startRight. Attaching captures the bounds and wires the click callbacks. Detaching cancels the
 * drag and the animation.
 */
package com.prilebex.skylex_app.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout

import androidx.core.math.MathUtils
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.prilebex.base.utils.VibratorUtils
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.data.MessageSwipeContainerType

open class MessageSwipeContainerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    // Set in onViewMoved at the end bound and cleared in onAnimationEnd, so onViewSwiped runs at
    // most once per drag.
    internal var isEndReached = false
    private var startRight = 0
    private var endRight = 0
    private var shouldVibrate = true
    private var swipeBackAnimator: Animator? = null
    private val dragHelperCallback =
        object : ViewDragHelper.Callback() {
            // Only the message view is captured. While it is held, the parent is asked not to
            // intercept, so an enclosing scroller cannot steal the swipe; onViewReleased lifts
            // that request.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                val isMessageView = child == getMessageView()
                requestDisallowInterceptTouchEvent(isMessageView)
                return isMessageView
            }

            override fun getViewHorizontalDragRange(child: View): Int {
                // A positive range lets ViewDragHelper's slop check start a horizontal drag even
                // over a clickable child.
                return width - getMessageViewWidth()
            }

            // The proposed left is turned into a right edge, clamped, and turned back. With width
            // 600, startRight 700 and endRight 550, a proposed left of -100 gives right 500, which
            // is clamped to 550 and returned as left -50.
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                val clampedLeft =
                    MathUtils.clamp(left + getMessageViewWidth(), endRight, startRight)
                onViewMoved(clampedLeft)
                return clampedLeft - getMessageViewWidth()
            }

            // Returning 0 locks the message view to its row vertically.
            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = 0

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                requestDisallowInterceptTouchEvent(false)
                // ofInt(1) only drives timing: the position comes from animatedFraction. For
                // example, from 550 to 700 at fraction 0.5 gives 625.
                val from = releasedChild.right
                val to = startRight
                val releaseChildWidth = releasedChild.width
                swipeBackAnimator =
                    ValueAnimator.ofInt(1)
                        .apply {
                            duration = 150
                            interpolator = AccelerateInterpolator()
                            addUpdateListener { animator ->
                                val interpolatedValue =
                                    from + ((to - from) * animator.animatedFraction).toInt()
                                // Setting left and right directly moves the view without a layout
                                // pass, and onViewMoved keeps the reply view in step on the way
                                // back.
                                releasedChild.left = interpolatedValue - releaseChildWidth
                                releasedChild.right = interpolatedValue
                                onViewMoved(interpolatedValue)
                            }
                            addListener(
                                object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) {}

                                    // The swipe is reported only after the snap-back completes,
                                    // and only if the end bound was reached during this drag.
                                    override fun onAnimationEnd(animation: Animator) {
                                        if (isEndReached) {
                                            isEndReached = false
                                            onViewSwiped()
                                        }
                                    }

                                    override fun onAnimationCancel(animation: Animator) {}

                                    override fun onAnimationRepeat(animation: Animator) {}
                                }
                            )
                        }
                swipeBackAnimator?.start()
            }
        }
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback)
    var containerType: MessageSwipeContainerType = MessageSwipeContainerType.Right()
    // Renaming the property setter avoids a JVM signature clash with the explicit setOnViewSwiped
    // function taking the same lambda type; the same holds for the other three callbacks.
    @set:JvmName("onViewSwipedValue")
    var onViewSwiped: () -> Unit = {}
    fun setOnViewSwiped(action: () -> Unit) { onViewSwiped = action }
    @set:JvmName("onLongClickedValue")
    var onLongClicked: () -> Unit = {}
    fun setOnLongClicked(action: () -> Unit) { onLongClicked = action }
    @set:JvmName("onClickedValue")
    var onClicked: () -> Unit = {}
    fun setOnClicked(action: () -> Unit) { onClicked = action }
    @set:JvmName("omMessageClickedValue")
    var omMessageClicked: () -> Unit = {}
    fun setOmMessageClicked(action: () -> Unit) { omMessageClicked = action }

    // This looks the view up by id on each call; when it is absent, getMessageViewWidth falls back
    // to 0.
    private fun getMessageView(): ViewGroup? {
        return findViewById(R.id.message_parent_view)
    }

    private fun getReplyView(): View? {
        return findViewById(R.id.image_reply)
    }

    private fun getMessageViewWidth(): Int {
        return getMessageView()?.width ?: 0
    }

    override fun onDetachedFromWindow() {
        // The flag must be cleared before cancel, because Animator.cancel also dispatches
        // onAnimationEnd, which would otherwise call onViewSwiped on a detached view.
        isEndReached = false
        swipeBackAnimator?.cancel()
        dragHelper.cancel()
        shouldVibrate = false
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Vibration is armed for the first swipe after attach.
        shouldVibrate = true
        isEndReached = false
        val messageView = getMessageView()

        if (messageView != null) {
            // A view already laid out gives its bounds now. Otherwise a one-shot layout listener
            // captures them and removes itself after the first layout.
            if (ViewCompat.isLaidOut(messageView) && !messageView.isLayoutRequested) {
                startRight = messageView.right
                endRight = messageView.right - containerType.maxOffset
            } else {
                messageView.addOnLayoutChangeListener(
                    object : OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            startRight = view.right
                            endRight = view.right - containerType.maxOffset
                        }
                    }
                )
            }
        }

        // These replace any earlier listeners on every attach. The long-click lambdas return true
        // to consume the event, so no click follows a long press.
        setOnClickListener { onClicked() }
        setOnLongClickListener {
            onLongClicked()
            true
        }

        messageView?.setOnLongClickListener {
            onLongClicked()
            true
        }

        messageView?.setOnClickListener { omMessageClicked() }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the helper first, and then to the default handling so the
        // container's own click listeners still fire.
        dragHelper.processTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Once the helper reports a drag past slop, the gesture is taken from the message view's
        // click handling.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    private fun onViewMoved(rightSide: Int) {
        getReplyView()?.run {
            // The reply view stays hidden until the distance to endRight drops to
            // scalePointWithMargin. Between there and replyAnimOffset from the end, its scale runs
            // from 0 up to 1, and it is fully shown closer than that. With maxOffset 150, reply
            // width 40, replyAnimOffset 10 and zero margin, the range is 90: a distance of 100
            // gives scale 0, a distance of 55 gives 0.5, and a distance of 5 gives 1.
            val triggerChangePoint =
                containerType.maxOffset - width - containerType.replyAnimOffset
            val scalePointWithMargin =
                triggerChangePoint -
                    ((layoutParams as? MarginLayoutParams)
                        ?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0) *
                        containerType.replyMarginFactor
            if (rightSide - endRight <= scalePointWithMargin) {
                val animationFraction =
                    (rightSide - (endRight + containerType.replyAnimOffset)).toFloat()
                if (animationFraction >= 0f) {
                    val marginEnd =
                        ((layoutParams as? MarginLayoutParams)
                            ?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0) *
                            containerType.replyMarginFactor
                    val animationRange =
                        containerType.maxOffset - width - marginEnd - 2 * containerType.replyAnimOffset
                    val scaleFactor = 1f - animationFraction / animationRange
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    alpha = scaleFactor
                } else {
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                }
            } else {
                scaleX = 0f
                scaleY = 0f
                alpha = 0f
            }
        }

        // The clamp lets the right edge land exactly on endRight, so the buzz fires once there;
        // reaching startRight at the end of the snap-back re-arms it.
        if (rightSide == endRight && shouldVibrate) {
            shouldVibrate = false
            isEndReached = true
            VibratorUtils.vibrateOnceWeak(context)
        } else if (rightSide == startRight) {
            shouldVibrate = true
        }
    }
}
