/*
 * Renders an outgoing message whose attachment is still uploading and forwards the user's actions
 * on it. The holder draws the message with its selection and group flags, then routes three
 * actions to callbacks. Taps go to the message-click callback, swipes to the swipe callback, and
 * the stop action to the stop-uploading callback with the message and room ids. Taps on the reply
 * preview go to the reply callback with the quoted message's id.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.ViewGroup

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.OutcomingUploadingAttachmentView
import com.prilebex.skylex_app.view.ReplyMessageView
import com.prilebex.skylex_app.view.data.MessageSwipeContainerType

import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class OutcomingAttachmentUploadingController(
    private val isGroup: Boolean,
    private val onMessageClickListener: (String) -> Unit,
    private val onStopUploadingClicked: (String, String) -> Unit,
    private val onReplyMessageClickListener: (String) -> Unit,
    private val onMessageSwipeListener: (String) -> Unit
) : BindableItemController<SelectableData<Message>, OutcomingAttachmentUploadingController.Holder>() {

    /**
     * The message id serves as this item's identity for the adapter.
     */
    override fun getItemId(item: SelectableData<Message>) = item.data.id

    override fun createViewHolder(parent: ViewGroup) = Holder(parent)

    /**
     * Inner, so bind can read the controller's isGroup flag and callbacks.
     */
    inner class Holder(parent: ViewGroup) :
            BindableViewHolder<SelectableData<Message>>(parent, R.layout.item_outcoming_attach_uploading) {

        override fun bind(item: SelectableData<Message>) {
            // The layout's root must be an OutcomingUploadingAttachmentView, or this cast throws.
            // Every listener is reassigned on each bind, so a reused holder reports the current
            // item's ids and not the previous one's.
            with(itemView as OutcomingUploadingAttachmentView) {
                render(item.data, item.isSelected, isGroup)
                setOnClicked { onMessageClickListener(item.data.id) }
                setOnViewSwiped { onMessageSwipeListener(item.data.id) }
                setOmMessageClicked { onMessageClickListener(item.data.id) }
                containerType = MessageSwipeContainerType.Right()
                setOnClickListener { onMessageClickListener(item.data.id) }
                stopUploading = {
                    onStopUploadingClicked(
                        item.data.id,
                        item.data.roomId,
                    )
                }
                // Needs a ReplyMessageView with id reply_message in the layout. The quoted
                // message's id is read from the bound item when the tap happens.
                findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener { onReplyMessageClickListener(item.data.replyMessage.messageId) }
            }
        }
    }

}
