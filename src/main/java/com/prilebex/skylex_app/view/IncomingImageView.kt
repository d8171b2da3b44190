/*
 * Shows an incoming image message by loading its remote image with Glide into a center-cropped,
 * rounded thumbnail resized to a fixed size. It also shows the time, the sender name in group
 * chats and a reply preview. An IncomingAttachmentViewController is bound to this view. render
 * gives it the message id, and window attach and detach are passed on to it. Whether a group chat
 * or a reply is present decides the bubble background, the image border and the splitter, and a
 * tap on the image goes to onAttachClick.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.prilebex.base.utils.dpToPx
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt.formatMessageTime
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.base.utils.glide.BorderTransformation
import com.prilebex.skylex_app.base.utils.glide.ResizeType
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.features.chat.controller.IncomingAttachment
import com.prilebex.skylex_app.features.chat.controller.IncomingAttachmentViewController
import kotlinx.android.synthetic.main.view_incoming_image.view.*

class IncomingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MessageSwipeContainerView(context, attrs, defStyle), IncomingAttachment {

    private val controller = IncomingAttachmentViewController(this)
    // These sizes are turned from dp into pixels once, when the view is built. They set the corner
    // radius, the border width, and a 180 by 200 dp resize target.
    private val imageRoundedCorners = 15.dpToPx
    private val imageBorder = 1.dpToPx.toFloat()
    private val imageWidth = 180.dpToPx
    private val imageHeight = 200.dpToPx

    init {
        LayoutInflater.from(context).inflate(R.layout.view_incoming_image, this)
        // The lambda reads onAttachClick when the tap happens, so a handler assigned after
        // construction is used.
        iv_attach.setOnClickListener { onAttachClick.invoke() }
    }

    var onAttachClick: () -> Unit = {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The controller is told after super has attached the view.
        controller.onViewAttached()
    }

    override fun onDetachedFromWindow() {
        controller.onViewDetached()
        super.onDetachedFromWindow()
    }

    fun render(item: Message, isGroup: Boolean, isSelected: Boolean) {
        controller.messageId = item.id
        item.attachments.firstOrNull()?.let {
            renderImageAttachment(
                it,
                item.msgTime.milliseconds,
                item.sender,
                isGroup, isGroup || item.hasReply
            )
        }
        setBackgroundResource(if (isSelected) R.color.dodger_blue_15 else R.color.transparent)
        showReplyMessageIfNeed(isGroup, item.replyMessage)
        // A group message hides the splitter. A non-group message with a reply shows it, and a
        // non-group message without a reply hides it.
        splitter.visibility =
            if (isGroup || !item.hasReply) View.GONE else View.VISIBLE
    }

    private fun renderImageAttachment(
        attachment: MessageAttachment,
        time: Long,
        sender: MessageSender,
        isGroup: Boolean,
        showBg: Boolean,
    )  {
        tv_image_date.text = formatMessageTime(time)
        // The lambda configures the load. Glide applies transformations in the order they are
        // added, so the image is cropped first and then has its corners rounded.
        iv_attach.loadRemote(attachment.remotePath) {
            setPlaceholder(R.color.gray_2)
            addTransformation(CenterCrop())
            addTransformation(RoundedCorners(imageRoundedCorners))
            // Only non-group images get a border.
            if (!isGroup) {
                // The border takes the same radius as the rounding, so it follows the rounded
                // edge. this@IncomingImageView is needed because this inside the lambda is the
                // load builder.
                addTransformation(BorderTransformation(imageBorder, imageRoundedCorners.toFloat(), this@IncomingImageView.color(R.color.silver_chalice)))
            }
            setResizeType(ResizeType.Resize(imageWidth, imageHeight))
        }
        showSenderNameIfNeed(tv_sender_name, sender, isGroup)
        // A transparent color resource replaces the bubble drawable when neither a group nor a
        // reply calls for one.
        view_message.setBackgroundResource(if (showBg) R.drawable.bg_incoming_message else R.color.transparent)
    }

    private fun showSenderNameIfNeed(tv: TextView, sender: MessageSender, isGroup: Boolean) {
        if (isGroup) {
            tv.text = sender.name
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

    override fun onProgressUpdate(progress: Int) {

    }

    override fun onDownloadCancelled() {
    }
}
