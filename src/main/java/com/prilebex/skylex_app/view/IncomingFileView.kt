/*
 * Shows an incoming file message in a chat, with the file name, size and time, the sender name in
 * group chats, a reply preview, and a file icon whose state shows whether the file is local,
 * downloading or not yet downloaded. An IncomingAttachmentViewController is bound to this view.
 * render gives it the message id, and window attach and detach are passed on to it. The
 * IncomingAttachment callbacks onProgressUpdate and onDownloadCancelled update the icon, and taps
 * on the icon or the bubble both go to onAttachClick.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt.formatMessageTime
import com.prilebex.skylex_app.base.utils.SizeFormatterExt.formatBytesToSize
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.features.chat.controller.IncomingAttachment
import com.prilebex.skylex_app.features.chat.controller.IncomingAttachmentViewController
import com.prilebex.skylex_app.view.UploadingViewState.FileNotDownloaded
import com.prilebex.skylex_app.view.UploadingViewState.FileProgress
import com.prilebex.skylex_app.view.UploadingViewState.FileReady
import kotlinx.android.synthetic.main.view_incoming_file.view.*

class IncomingFileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MessageSwipeContainerView(context, attrs, defStyle), IncomingAttachment {

    // The controller gets this view as its IncomingAttachment.
    private val controller = IncomingAttachmentViewController(this)

    init {
        // The synthetic view references used below resolve only after this inflation, so it must
        // come first.
        LayoutInflater.from(context).inflate(R.layout.view_incoming_file, this)
        // Each lambda reads onAttachClick when the tap happens, so a handler assigned after
        // construction still takes effect.
        v_file_icon.setOnProgressClickListener { onAttachClick.invoke() }
        view_message.setOnClickListener { onAttachClick.invoke() }
    }

    // Defaults to a no-op, so taps before a caller assigns a handler do nothing.
    var onAttachClick: () -> Unit = {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller.onViewAttached()
    }

    override fun onDetachedFromWindow() {
        // The controller is told before super runs, while the view is still detaching.
        controller.onViewDetached()
        super.onDetachedFromWindow()
    }


    // Every update forces the progress state before setting the value, so an icon showing another
    // state switches over.
    override fun onProgressUpdate(progress: Int) {
        v_file_icon.updateIcon(FileProgress)
        v_file_icon.setProgress(progress)
    }

    override fun onDownloadCancelled() {
        v_file_icon.updateIcon(FileNotDownloaded)
        v_file_icon.setProgress(0)
    }

    fun render(item: Message, isGroup: Boolean, isSelected: Boolean) {
        // Clears progress from an earlier render before renderFileAttachment chooses the new
        // state.
        v_file_icon.setProgress(0)
        // Set before renderFileAttachment, which asks the controller for the current progress.
        controller.messageId = item.id
        // Only the first attachment is shown. With none, the text fields and icon keep their
        // earlier contents.
        item.attachments.firstOrNull()?.let {
            renderFileAttachment(
                it,
                item.msgTime.milliseconds,
                item.sender,
                isGroup
            )
        }
        setBackgroundResource(if (isSelected) R.color.dodger_blue_15 else R.color.transparent)
        showReplyMessageIfNeed(isGroup, item.replyMessage)
        setBackgroundResource(if (!isSelected) R.color.transparent else R.color.dodger_blue_15)
    }

    private fun renderFileAttachment(
        attachment: MessageAttachment,
        time: Long,
        sender: MessageSender,
        isGroup: Boolean,
    ) {
        tv_file_date.text = formatMessageTime(time)
        tv_size.text = formatBytesToSize(attachment.size, context)
        tv_file_name.text = attachment.name
        val progress = controller.findViewProgress()
        // A missing local path with progress known shows the progress state. A missing path with
        // no progress shows not downloaded. Any non-empty local path shows ready, even if progress
        // exists.
        if (progress != null && attachment.localPath.isEmpty()) {
            v_file_icon.render(FileProgress, attachment)
            v_file_icon.setProgress(progress.progress.toInt())
        } else {
            if (progress == null && attachment.localPath.isEmpty()) {
                v_file_icon.render(FileNotDownloaded, attachment)
            } else {
                v_file_icon.render(FileReady, attachment)
            }
        }
        showSenderNameIfNeed(tv_sender_name, sender, isGroup)
    }

    private fun showSenderNameIfNeed(tv: TextView, sender: MessageSender, isGroup: Boolean) {
        if (isGroup) {
            tv.text = sender.name
            // The color comes from the sender id and the user_name_colors resource array.
            tv.setTextColor(generateColorResByUserId(sender.id, context.resources.getIntArray(R.array.user_name_colors)))
            tv.makeVisible()
        } else {
            tv.makeGone()
        }
    }

    private fun showReplyMessageIfNeed(isGroup: Boolean, replyMessage: ReplyMessage) {
        // populate runs only when a reply exists and the reply view is being made visible.
        if (replyMessage.hasReply) {
            reply_message.visibility = View.VISIBLE
            reply_message.populate(isGroup, replyMessage)
        } else {
            reply_message.visibility = View.GONE
        }
    }
}
