/*
 * Binds one incoming chat message, wrapped with its selection flag, into a swipeable row for an
 * EasyAdapter list. Each bind casts the row to MessageSwipeContainerView and fills it in several
 * steps. It sets the message body according to the message type, the send time, and click,
 * long-click and swipe callbacks that pass on the message id. It also sets the selection
 * background, the sender name (group chats only) and an optional reply preview. Every view
 * property is set again on each bind, so a recycled holder keeps nothing from its previous item.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.text.MessageClickableSpansHelper
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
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
import kotlinx.android.synthetic.main.item_incoming_message.view.*
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

/**
 * The message click, long-click and swipe callbacks receive the message id, the link callback
 * receives the clicked URL, and the reply callback receives the quoted message's id.
 */
class IncomingMessageController(
    private val isGroup: Boolean,
    private val onMessageClickListener: (String) -> Unit,
    private val onMessageLongClickedListener: (String) -> Unit,
    private val onMessageLinkClickListener: (String) -> Unit,
    private val onReplyMessageClickListener: (String) -> Unit,
    private val onMessageSwipeListener: (String) -> Unit,
) : BindableItemController<SelectableData<Message>, IncomingMessageController.Holder>() {

    /**
     * The message id identifies this row across adapter updates.
     */
    override fun getItemId(item: SelectableData<Message>): String = item.data.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(
        parent: ViewGroup,
    ) : BindableViewHolder<SelectableData<Message>>(
        parent,
        R.layout.item_incoming_message
    ) {

        override fun bind(item: SelectableData<Message>) {
            (itemView as MessageSwipeContainerView).run {
                val message = item.data
                // A long press on the message text ignores the span's string and calls the
                // container's performLongClick instead.
                setMessageText(message, tv_message) { performLongClick() }
                tv_date.text = DateFormatterExt.formatMessageTime(item.data.msgTime.milliseconds)
                setOnClicked { onMessageClickListener(item.data.id) }
                setOnLongClicked { onMessageLongClickedListener(item.data.id) }
                setOnViewSwiped { onMessageSwipeListener(item.data.id) }
                // This also forwards to onMessageClickListener with the same id as setOnClicked.
                setOmMessageClicked { onMessageClickListener(item.data.id) }
                containerType = MessageSwipeContainerType.Left()
                // This is set in both states, so a recycled row that was selected is reset to
                // transparent.
                setBackgroundResource(
                    if (item.isSelected) R.color.dodger_blue_15 else R.color.transparent
                )
                showSenderNameIfNeed(item.data)
                showReplyMessageIfNeed(item.data.replyMessage)
                // The listener passes the quoted message's id, not the id of this row's message.
                reply_message.setOnClickListener { onReplyMessageClickListener(item.data.replyMessage.messageId) }
            }
        }

        private fun setMessageText(message: Message, tv: TextView, onLongClicked: (String) -> Unit) = with(tv) {
            // Each message type sets its own text and start drawable.
            when (message.type) {
                is MessageType.Default -> {
                    setTextColor(color(R.color.black))
                        val messageText = message.text
                        val linkTextColor = color(R.color.dodger_blue_2)
                        val backgroundColor = color(R.color.botticelli)
                        val skylexName = context.resources.getString(R.string.skylex)
                        // Consultation text is used only when the sender name equals the skylex
                        // string resource. Any other sender gets an empty string, which sends the
                        // text down the plain URL parsing branch below.
                        val consultationText = if (message.sender.name == skylexName) {
                            context.resources.getString(R.string.confirm_consultation)
                        } else {
                            ""
                        }

                        if (consultationText.isBlank()) {
                            MessageClickableSpansHelper.parseMessageUrls(
                                this,
                                messageText,
                                linkTextColor,
                                backgroundColor,
                                { url -> onMessageLinkClickListener(url) },
                                onLongClicked,
                            )
                        } else {
                            MessageClickableSpansHelper.parseConsultationMessageUrls(
                                this,
                                messageText,
                                linkTextColor,
                                backgroundColor,
                                { url -> onMessageLinkClickListener(url) },
                                onLongClicked,
                                consultationText
                            )
                        }
                    // The drawables are cleared here because a recycled holder may still show a
                    // call icon from one of the call branches.
                    setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0)
                }
                is MessageType.MissedCall -> {
                    setText(R.string.chat_messages_missed_call)
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_missed_in, 0,0,0)
                }
                is MessageType.DoneCall,
                is MessageType.VideoCall -> {
                    // For call messages the text holds the duration. If it does not parse as a
                    // Long, or callDurationToString returns null, the duration is empty. Otherwise
                    // it gets a leading space, so a formatted result "2 min" is inserted as " 2
                    // min" into the format string.
                    val duration: String = message.text.toLongOrNull()?.let {
                        callDurationToString(it, context)?.run { " $this" }
                    }.orEmpty()

                    setText(context.getString(R.string.chat_messages_done_call_in, duration))
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_done_in, 0,0,0)
                }
            }
        }

        private fun showSenderNameIfNeed(message: Message) {
            // Only group chats show the sender's name, colored by generateColorResByUserId from
            // the sender id and the user_name_colors array.
            if (isGroup) {
                itemView.tv_sender_name.text = message.sender.name
                itemView.tv_sender_name.setTextColor(
                    generateColorResByUserId(
                        message.sender.id,
                        itemView.context.resources.getIntArray(R.array.user_name_colors)

                    )
                )
                itemView.tv_sender_name.makeVisible()
            } else {
                itemView.tv_sender_name.makeGone()
            }
        }

        // A message without a reply hides the preview. Otherwise the preview is shown and filled
        // with the reply, and isGroup is passed along.
        private fun showReplyMessageIfNeed(replyMessage: ReplyMessage) =
            if (replyMessage.hasReply.not()) {
                itemView.reply_message.visibility = View.GONE
            } else {
                itemView.reply_message.visibility = View.VISIBLE
                itemView.reply_message.populate(isGroup, replyMessage)
            }
    }
}
