/*
 * Bottom reply-preview panel that slides vertically: it shows the quoted message's sender name and
 * text, with the name tinted per sender in group chats. render maps a ReplyMessageState to show or
 * hide; show fills the texts as the slide-up starts, and hide slides the panel down by its own
 * height. Every translation needs the measured height, so when the view is not laid out yet, or a
 * layout is pending, each step is deferred to a one-shot layout listener. Tapping close hides the
 * panel and then calls onReplyMessageCloseClicked.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.chat.data.ReplyMessageState

class ReplyMessagePanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * The JvmName keeps the generated property setter from clashing on the JVM with the explicit
     * setOnReplyMessageCloseClicked function below, which takes the same function type.
     */
    @set:JvmName("onReplyMessageCloseClickedValue")
    var onReplyMessageCloseClicked: () -> Unit = {}
    fun setOnReplyMessageCloseClicked(action: () -> Unit) { onReplyMessageCloseClicked = action }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_reply_message_panel, this)
        setBackgroundColor(color(R.color.white))

        // Hides locally before notifying, so the panel starts sliding away whatever the callback
        // does.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            hide()
            onReplyMessageCloseClicked()
        }

        // Start hidden below the bottom edge
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Shifting by the full height, e.g. 120px for a 120px panel, places the view just
            // below its laid-out bounds.
            translationY = height.toFloat()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing itself first makes this run only once, on the first layout that
                    // gives the view a real height.
                    v.removeOnLayoutChangeListener(this)
                    translationY = v.height.toFloat()
                }
            })
        }
    }

    fun render(state: ReplyMessageState) {
        when (state) {
            is ReplyMessageState.Visible -> show {
                // populateInternal is passed as the start action, so the texts and colour change
                // when the slide-up begins rather than at once.
                populateInternal(state.isGroupChat, state.replyMessage)
            }
            is ReplyMessageState.Hidden -> hide()
        }
    }

    private fun populateInternal(isGroupChat: Boolean, replyMessage: ReplyMessage) {
        findViewById<TextView>(R.id.tv_user_name).text = replyMessage.senderName
        findViewById<TextView>(R.id.tv_text).text = replyMessage.text
        findViewById<TextView>(R.id.tv_user_name).setTextColor(
            if (isGroupChat) {
                val colorRes = generateColorResByUserId(
                    replyMessage.senderId,
                    context.resources.getIntArray(R.array.user_name_colors)
                )
                colorRes
            } else {
                context.color(R.color.dodger_blue)
            }
        )
    }

    private fun hide() {
        // height is only meaningful after layout; otherwise the same 250 ms slide-down waits for
        // the next layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            animate()
                .setDuration(250)
                .translationY(height.toFloat())
                .setInterpolator(AccelerateInterpolator())
                .start()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Each deferred call adds its own one-shot listener, so every hide made before
                    // layout runs on the next layout change.
                    v.removeOnLayoutChangeListener(this)
                    animate()
                        .setDuration(250)
                        .translationY(height.toFloat())
                        .setInterpolator(AccelerateInterpolator())
                        .start()
                }
            })
        }
    }

    private fun show(action: () -> Unit) {
        // Slides back to translationY 0, the laid-out position, easing in and out over 250 ms.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            animate()
                .setDuration(250)
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withStartAction { action() }
                .start()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The deferred path still passes action as the start action, so content is
                    // filled only once the view is laid out and animating.
                    v.removeOnLayoutChangeListener(this)
                    animate()
                        .setDuration(250)
                        .translationY(0f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .withStartAction { action() }
                        .start()
                }
            })
        }
    }
}
