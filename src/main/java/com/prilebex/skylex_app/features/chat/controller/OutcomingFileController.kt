/*
 * Binds outgoing file message items to OutcomingFileView. getItemId keys items by message id, and
 * createViewHolder inflates item_outcoming_file. bind renders the message and connects view events
 * to the constructor lambdas, each receiving the message id.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.ViewGroup
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.OutcomingFileView
import com.prilebex.skylex_app.view.ReplyMessageView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class OutcomingFileController(
    private val isGroup: Boolean,
    val onMessageClickListener: ((String) -> Unit),
    val onAttachmentClickListener: ((String) -> Unit),
    val onMessageLongClickedListener: ((String) -> Unit),
    private val onReplyMessageClickListener: (String) -> Unit,
    val onMessageSwipeListener: (String) -> Unit
) : BindableItemController<SelectableData<Message>, OutcomingFileController.Holder>() {

    override fun getItemId(item: SelectableData<Message>): String = item.data.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<SelectableData<Message>>(parent, R.layout.item_outcoming_file) {

        override fun bind(item: SelectableData<Message>) {
            (itemView as OutcomingFileView).run {
                render(item.data, item.isSelected, isGroup)
                setOnClicked { onMessageClickListener(item.data.id) }
                setOnLongClicked { onMessageLongClickedListener(item.data.id) }
                setOnViewSwiped { onMessageSwipeListener(item.data.id) }
                // Both the attachment tap and the setOmMessageClicked event report to the
                // attachment listener, whereas the audio controller sends the latter event to the
                // message-click listener.
                onAttachmentClicked = { onAttachmentClickListener(item.data.id) }
                setOmMessageClicked { onAttachmentClickListener(item.data.id) }
                // View.setOnClickListener replaces any listener set by an earlier bind, so a
                // recycled holder reports the reply id of its current item.
                findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener {
                    onReplyMessageClickListener(item.data.replyMessage.messageId)
                }
            }
        }
    }
}
