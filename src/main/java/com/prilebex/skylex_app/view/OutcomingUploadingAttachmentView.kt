/*
 * Shows an outgoing message whose first attachment is still uploading: time, status icon,
 * selection background, attachment name with an upload progress widget, a tinted sender name in
 * group chats and an optional reply preview. The view hands itself to
 * OutcomingUploadingAttachmentViewController as the OutcomingUploadingAttachment callback, and
 * progress reaches the widget through onProgressUpdate. Window attach and detach are forwarded to
 * the controller. render must set the controller's messageId before it asks findViewProgress for
 * any stored progress, so a rebound view shows the progress of its current message.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.features.chat.controller.OutcomingUploadingAttachment
import com.prilebex.skylex_app.features.chat.controller.OutcomingUploadingAttachmentViewController

class OutcomingUploadingAttachmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MessageSwipeContainerView(context, attrs, defStyle), OutcomingUploadingAttachment {

    /**
     * The controller gets this view as its OutcomingUploadingAttachment, so onProgressUpdate below
     * is the entry point for progress values.
     */
    private val controller = OutcomingUploadingAttachmentViewController(this)

    init {
        inflate(context, R.layout.view_outcoming_uploading_attachment, this)
        // The lambda reads the stopUploading property at tap time, so the owner can assign
        // stopUploading after construction.
        findViewById<UploadingView>(R.id.v_uploading).setOnProgressClickListener {
            stopUploading()
        }
    }

    /**
     * Does nothing by default; the owner assigns the real stop action.
     */
    var stopUploading: () -> Unit = {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller.onViewAttached()
    }

    override fun onDetachedFromWindow() {
        controller.onViewDetached()
        // Progress is set back to 0 so the widget does not keep the last value once the view
        // leaves the window.
        findViewById<UploadingView>(R.id.v_uploading).setProgress(0)
        super.onDetachedFromWindow()
    }

    override fun onProgressUpdate(progress: Int) {
        findViewById<UploadingView>(R.id.v_uploading).setProgress(progress)
    }

    fun render(item: Message, isSelected: Boolean, isGroup: Boolean) {
        // Set first because findViewProgress below takes no arguments and works from the
        // controller's own state.
        controller.messageId = item.id

        findViewById<TextView>(R.id.tv_date).text = DateFormatterExt.formatMessageTime(item.msgTime.milliseconds)
        findViewById<ImageView>(R.id.iv_status).setImageResource(
            when (item.status) {
                is MessageStatus.Sent -> R.drawable.ic_send
                is MessageStatus.Read -> R.drawable.ic_read
                is MessageStatus.Uploading -> R.drawable.ic_pending
            }
        )
        setBackgroundResource(if (isSelected) R.color.dodger_blue_15 else R.color.transparent)

        // Only the first attachment is shown; with no attachments the name and progress widget
        // keep whatever an earlier render left.
        item.attachments.firstOrNull()?.let {
            findViewById<TextView>(R.id.tv_name).text = it.name
            findViewById<UploadingView>(R.id.v_uploading).render(
                if (it.isImage()) UploadingViewState.ImageProgress
                else UploadingViewState.FileProgress,
                it
            )
        }

        // When the controller has no stored progress, the widget keeps the value it already shows.
        controller.findViewProgress()?.let {
            findViewById<UploadingView>(R.id.v_uploading)
                .setProgress(it.progress.toInt())
        }

        showSenderNameIfNeed(item, isGroup)
        showReplyMessageIfNeed(isGroup, item.replyMessage)
    }

    private fun showSenderNameIfNeed(
        message: Message,
        isGroup: Boolean
    ) {
        // Only the text colour is set here, picked from the user_name_colors palette by sender id;
        // the name text itself comes from elsewhere.
        if (isGroup) {
            findViewById<TextView>(R.id.tv_file_sender_name).apply {
                setTextColor(
                    generateColorResByUserId(
                        userId = message.sender.id,
                        nameColors = context.resources.getIntArray(R.array.user_name_colors)
                    )
                )
            }.makeVisible()
        } else {
            findViewById<TextView>(R.id.tv_file_sender_name).makeGone()
        }
    }

    private fun showReplyMessageIfNeed(isGroup: Boolean, replyMessage: ReplyMessage) {
        // Both branches set visibility, so a reused view never keeps a reply preview from a
        // previous message.
        if (replyMessage.hasReply) {
            findViewById<ReplyMessageView>(R.id.reply_message).isVisible = true
            findViewById<ReplyMessageView>(R.id.reply_message).populate(
                isGroupChat = isGroup,
                replyMessage = replyMessage,
            )
        } else {
            findViewById<ReplyMessageView>(R.id.reply_message).isVisible = false
        }
    }

}
