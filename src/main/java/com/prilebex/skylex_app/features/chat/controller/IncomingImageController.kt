/*
 * Shows incoming image messages in a chat list by binding each selectable message to an
 * IncomingImageView. Every user action on the row reports an id through one of the constructor
 * callbacks. Most report the message's own id, while a tap on the reply preview reports the id of
 * the message it replies to.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.ViewGroup
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.IncomingImageView
import com.prilebex.skylex_app.view.ReplyMessageView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class IncomingImageController(
    private val isGroup: Boolean,
    private val onAttachmentClickListener: (String) -> Unit,
    private val onMessageClickListener: (String) -> Unit,
    private val onReplyMessageClickListener: (String) -> Unit,
    private val onMessageLongClickedListener: (String) -> Unit,
    private val onMessageSwipeListener: (String) -> Unit
) : BindableItemController<SelectableData<Message>, IncomingImageController.Holder>() {

    /**
     * The message id serves as the adapter's identity for this row.
     */
    override fun getItemId(item: SelectableData<Message>): String = item.data.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<SelectableData<Message>>(parent, R.layout.item_incoming_image) {
        override fun bind(item: SelectableData<Message>) {
            // The cast only works when the root of item_incoming_image is an IncomingImageView;
            // any other root throws ClassCastException.
            val holderView = (itemView as IncomingImageView)
            with(holderView) {
                render(item.data, isGroup, item.isSelected)
                // Holders are recycled, so handlers are set again on every bind and capture the
                // current item.
                setOnClicked { onMessageClickListener(item.data.id) }
                setOnLongClicked { onMessageLongClickedListener(item.data.id) }
                setOnViewSwiped { onMessageSwipeListener(item.data.id) }
                onAttachClick = { onAttachmentClickListener(item.data.id) }
                setOmMessageClicked { onAttachmentClickListener(item.data.id) }
                // The callback receives replyMessage.messageId, the quoted message's id, not
                // item.data.id.
                findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener { onReplyMessageClickListener(item.data.replyMessage.messageId) }
            }
        }
    }
}
