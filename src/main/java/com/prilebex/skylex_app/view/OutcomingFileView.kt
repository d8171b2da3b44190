/*
 * Shows an outgoing chat message that carries a file, such as its name, size, send time and
 * delivery status, taken from the message's first attachment. The single public entry is render,
 * which fills the file fields, then the selection background, then the reply preview. In group
 * chats the sender name is shown in a colour picked for that sender; in other chats it is hidden.
 * Taps on the file icon's progress control are passed on to onAttachmentClicked, which the owner
 * assigns after construction.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.SizeFormatterExt
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import kotlinx.android.synthetic.main.view_outcoming_file.view.*

class OutcomingFileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MessageSwipeContainerView(context, attrs, defStyleAttr) {

    // Defaults to a no-op, so a tap before the owner assigns a handler does nothing; the property
    // is read at tap time, so a later reassignment takes effect.
    var onAttachmentClicked: () -> Unit = {}

    init {
        // Inflation has to run before the listener is set, because v_file_icon is a child of the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_outcoming_file, this)
        v_file_icon.setOnProgressClickListener {
            onAttachmentClicked()
        }
    }

    fun render(item: Message, isSelected: Boolean, isGroup: Boolean) {
        // Only the first attachment is rendered; with an empty list, the file fields are not
        // updated at all.
        item.attachments.firstOrNull()?.let { attachment ->
            renderFileAttachment(attachment, item.msgTime.milliseconds, item.status, item.sender, isGroup)
        }
        setBackgroundResource(if ( isSelected ) {
            R.color.dodger_blue_15
        } else {
            R.color.transparent
        })
        showReplyMessageIfNeed(isGroup, item.replyMessage)
    }

    private fun renderFileAttachment(attachment: MessageAttachment, time: Long, status: MessageStatus, sender: MessageSender, isGroup: Boolean) = with(attachment) {
        tv_file_date.text = DateFormatterExt.formatMessageTime(time)
        tv_size.text = SizeFormatterExt.formatBytesToSize(size, context)
        tv_file_name.text = name
        iv_file_status.setImageResource(when (status) {
            is MessageStatus.Read -> R.drawable.ic_read
            is MessageStatus.Sent -> R.drawable.ic_send
            is MessageStatus.Uploading -> R.drawable.ic_pending
        })
        // The icon is put in the FileReady state with zero progress whatever the message status
        // is, so only iv_file_status reflects Uploading.
        v_file_icon.render(UploadingViewState.FileReady, attachment)
        v_file_icon.setProgress(0)
        showSenderNameIfNeed( tv_file_sender_name, sender, isGroup)
    }

    private fun showSenderNameIfNeed(tv: TextView, sender: MessageSender, isGroup: Boolean) {
        if (isGroup) {
            // The sender id and the user_name_colors array are passed together to pick the name
            // colour.
            tv.setTextColor(generateColorResByUserId(sender.id, context.resources.getIntArray(R.array.user_name_colors)))
            tv.makeVisible()
        } else {
            tv.makeGone()
        }
    }

    private fun showReplyMessageIfNeed(isGroup: Boolean, replyMessage: ReplyMessage) {
        // Both branches set visibility explicitly, so a view that showed a reply is hidden again
        // when it renders a message without one.
        if ( replyMessage.hasReply ) {
            reply_message.isVisible = true
            reply_message.populate(isGroup, replyMessage)
        } else {
            reply_message.visibility = View.GONE
        }
    }
}
