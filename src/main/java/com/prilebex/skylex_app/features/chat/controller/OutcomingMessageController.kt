/*
 * Renders one outgoing chat message row in an easyadapter list from a message wrapped with a
 * selection flag. The controller supplies item ids and creates holders. Each bind fills the text
 * according to the message type and sets the time, a status icon, the selection background, an
 * optional sender name and an optional reply preview. Clicks, long clicks, swipes and link taps go
 * back through the constructor callbacks as the message id, and reply taps pass the id of the
 * replied message.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.text.MessageClickableSpansHelper
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.ext.callDurationToString
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.view.MessageSwipeContainerView
import com.prilebex.skylex_app.view.ReplyMessageView
import com.prilebex.skylex_app.view.data.MessageSwipeContainerType
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class   OutcomingMessageController(
    private val isGroup: Boolean,
    private val onMessageClickListener: (String) -> Unit,
    private val onMessageLongClickedListener: (String) -> Unit,
    private val onMessageLinkClickListener: (String) -> Unit,
    private val onReplyMessageClickListener: (String) -> Unit,
    private val onMessageSwipeListener: (String) -> Unit,

    ) : BindableItemController<SelectableData<Message>, OutcomingMessageController.Holder>() {
    /**
     * Keys each row by message id, so the adapter can match rows to the same message across list
     * updates.
     */
    override fun getItemId(item: SelectableData<Message>) =
        item.data.id

    override fun createViewHolder(parent: ViewGroup) = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<SelectableData<Message>>(
        parent,
        R.layout.item_outcoming_message
    ) {
        override fun bind(item: SelectableData<Message>) {
            // The item layout's root must be a MessageSwipeContainerView, or this cast throws a
            // ClassCastException.
            val containerView = itemView as MessageSwipeContainerView
            val message = item.data
            val tvMessage = containerView.findViewById<TextView>(R.id.tv_message)
            with(containerView) {
                // A long press on a link inside the text is forwarded as a long click on the whole
                // container, so it acts like a long press on the message.
                setMessageText(message, tvMessage) {
                    performLongClick()
                }

                findViewById<TextView>(R.id.tv_date).text = DateFormatterExt.formatMessageTime(
                    item.data.msgTime.milliseconds)

                val ivStatus = findViewById<ImageView>(R.id.iv_message_status)
                // As an expression, this when must cover every status. Read gets the read icon,
                // while Sent and Uploading share the send icon, so adding a status needs a branch
                // here.
                val iconRes = when (item.data.status) {
                    is MessageStatus.Read -> R.drawable.ic_read
                    is MessageStatus.Sent,
                    is MessageStatus.Uploading,
                    -> R.drawable.ic_send
                }
                ivStatus.setImageResource(iconRes)

                setOnClicked {
                    onMessageClickListener(item.data.id)
                }

                setOnLongClicked {
                    onMessageLongClickedListener(item.data.id)
                }

                setOnViewSwiped {
                    onMessageSwipeListener(item.data.id)
                }

                // Routes to the same listener as the container click, so both report a plain click
                // on this message.
                setOmMessageClicked {
                    onMessageClickListener(item.data.id)
                }

                containerType = MessageSwipeContainerType.Right()

                // Holders are recycled, so the background is set on every bind, including the
                // transparent case, to clear a previous item's highlight.
                setBackgroundResource(if (item.isSelected) R.color.dodger_blue_15 else R.color.transparent)

                showSenderNameIfNeed(item.data)
                showReplyMessageIfNeed(item.data.replyMessage)

                // The listener is attached even when the preview is hidden, and it sends the
                // replied message's id rather than this message's id.
                findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener {
                    onReplyMessageClickListener(item.data.replyMessage.messageId)
                }
            }

        }

        // Each branch sets both the text and the left compound drawable, so a recycled row never
        // keeps a call icon on a plain text message.
        private fun setMessageText(message: Message, tv: TextView, onLongClick: (String) -> Unit) {
            when (message.type) {
                is MessageType.Default -> {
                    tv.setTextColor(tv.color(R.color.black))
                    // Turns URLs in the text into clickable spans, sending link taps to the link
                    // listener and link long presses to onLongClick.
                    MessageClickableSpansHelper.parseMessageUrls(tv,
                        message.text,
                        tv.color(R.color.dodger_blue_2),
                        tv.color(R.color.spindle),
                        urlClickListener = onMessageLinkClickListener,
                        urlLongClickListener = onLongClick
                    )

                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                is MessageType.MissedCall -> {
                    tv.setText(R.string.chat_messages_missed_call)
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_missed_out, 0, 0, 0)
                }
                is MessageType.DoneCall,
                is MessageType.VideoCall -> {
                    // The text is read as a duration in seconds. For example, "75" gives 75, which
                    // is formatted and prefixed with a space. Non-numeric text gives "", so the
                    // string shows without a duration.
                    val seconds = message.text.toLongOrNull()
                    val time = seconds?.let {
                        callDurationToString(seconds, tv.context)
                    }?.let { " $it" } ?: ""
                    tv.text = tv.context.getString(R.string.chat_messages_done_call_out, time)
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_done_out, 0, 0, 0)
                }
            }

        }

        private fun showSenderNameIfNeed(message: Message) {
            // The name is shown only in group chats and only when the message has no reply.
            if (isGroup && !message.hasReply) {
                itemView.findViewById<TextView>(R.id.tv_sender_name).apply {
                    text = message.sender.name
                    // The color is picked from the user_name_colors array using the sender id.
                    setTextColor(
                        generateColorResByUserId(
                            message.sender.id,
                            resources.getIntArray(
                                R.array.user_name_colors
                            )
                        )
                    )
                }
                itemView.findViewById<TextView>(R.id.tv_sender_name).makeVisible()
            } else {
                itemView.findViewById<TextView>(R.id.tv_sender_name).makeGone()
            }
        }

        private fun showReplyMessageIfNeed(replyMessage: ReplyMessage) {

            // The preview is filled and shown only when the reply has content. Otherwise it is
            // hidden, so a recycled row doesn't show a stale reply.
            if (replyMessage.hasReply) {
                itemView.findViewById<ReplyMessageView>(R.id.reply_message).apply {
                    visibility = View.VISIBLE
                    itemView.findViewById<ReplyMessageView>(R.id.reply_message)
                        .populate(isGroup, replyMessage)
                }
            } else {
                itemView.findViewById<ReplyMessageView>(R.id.reply_message).apply {
                    visibility = View.GONE
                }
            }
        }
    }
}
