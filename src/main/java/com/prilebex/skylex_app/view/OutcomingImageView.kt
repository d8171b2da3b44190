/*
 * Shows an outgoing chat message that carries an image, loaded from the first attachment's remote
 * path into a centre-cropped, rounded 180 by 200 dp thumbnail, with its send time and delivery
 * status. render fills the attachment, then the selection background, the reply preview and the
 * splitter. Group chats and one-to-one chats frame the image differently. A group message always
 * gets the bubble background and no border. A one-to-one message gets a silver border, and gets
 * the bubble only when it is a reply. Taps on the image are passed on to onAttachmentClicked.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.base.utils.glide.BorderTransformation
import com.prilebex.skylex_app.base.utils.glide.ResizeType
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.base.utils.dpToPx
import kotlinx.android.synthetic.main.view_outcoming_image.view.*

class OutcomingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MessageSwipeContainerView(context, attrs, defStyleAttr) {

    // Converted from dp to pixels once per view; the radius is used both for RoundedCorners and,
    // as a float, for the border's corner radius, so the two curves match.
    private val imageRoundedCorners = 15.dpToPx
    private val imageBorder = 1.dpToPx.toFloat()
    // Used as the resize bounds on every image load.
    private val imageWidth = 180.dpToPx
    private val imageHeight = 200.dpToPx

    var onAttachmentClicked: () -> Unit = {}

    init {
        // Inflation has to come before the click listener, because iv_attach belongs to the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_outcoming_image, this)
        iv_attach.setOnClickListener {
            onAttachmentClicked()
        }
    }

    fun render(item: Message, isSelected: Boolean, isGroup: Boolean) {
        // Only the first attachment is rendered; an empty list leaves the image, time and status
        // untouched.
        item.attachments.firstOrNull()?.let { attachment ->
            renderImageAttachment(
                attachment,
                item.msgTime.milliseconds,
                item.status,
                item.sender,
                isGroup,
                isGroup || item.hasReply )
        }
        setBackgroundResource(if ( isSelected ) {
            R.color.dodger_blue_15
        } else {
            R.color.transparent
        })
        showReplyMessageIfNeed(isGroup, item.replyMessage)
        // The splitter is visible only for a reply in a one-to-one chat; in groups it stays hidden
        // even when the message is a reply.
        splitter.isVisible = !isGroup && item.hasReply
    }

    private fun renderImageAttachment(attachment: MessageAttachment, time: Long, status: MessageStatus, sender: MessageSender, isGroup: Boolean, showBg: Boolean) = with(attachment) {
        tv_image_date.text = DateFormatterExt.formatMessageTime(time)
        iv_image_status.setImageResource(when (status) {
            is MessageStatus.Read -> R.drawable.ic_read
            is MessageStatus.Sent -> R.drawable.ic_send
            is MessageStatus.Uploading -> R.drawable.ic_pending
        })
        // The placeholder, transformations and resize bounds are configured inside the loader
        // block before the remote image is fetched.
        iv_attach.loadRemote(remotePath) {
            setPlaceholder(R.color.gray_2)
            addTransformation(CenterCrop())
            addTransformation(RoundedCorners(imageRoundedCorners))
            // The border is only added outside groups, where a message without a reply also has no
            // bubble, so the border alone outlines the image.
            if ( !isGroup ) {
                addTransformation(
                    BorderTransformation(
                        imageBorder,
                        imageRoundedCorners.toFloat(),
                        color(R.color.silver_chalice)
                    )
                )
            }
            setResizeType(ResizeType.Resize(imageWidth, imageHeight))
        }
        showSenderNameIfNeed(tv_sender_name, sender, isGroup)
        // For example, a one-to-one message that is not a reply gets showBg false, so it has a
        // transparent bubble and a bordered image; with a reply it gets the bubble drawable as
        // well.
        view_message.setBackgroundResource(
            if ( showBg ) {
                R.drawable.bg_outcoming_message
            } else {
                R.color.transparent
            }
        )
    }

    private fun showSenderNameIfNeed(tv: TextView, sender: MessageSender, isGroup: Boolean) {
        if (isGroup) {
            // The sender id and the user_name_colors array are passed together to pick the name
            // colour; outside groups the name is hidden.
            tv.setTextColor(generateColorResByUserId(sender.id, context.resources.getIntArray(R.array.user_name_colors)))
            tv.makeVisible()
        } else {
            tv.makeGone()
        }
    }

    private fun showReplyMessageIfNeed(isGroup: Boolean, replyMessage: ReplyMessage) {
        // Both branches set visibility explicitly, so a view that showed a reply is hidden again
        // for a message without one.
        if ( replyMessage.hasReply ) {
            reply_message.isVisible = true
            reply_message.populate(isGroup, replyMessage)
        } else {
            reply_message.visibility = View.GONE
        }
    }
}
