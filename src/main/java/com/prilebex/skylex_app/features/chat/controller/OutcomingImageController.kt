/*
 * Renders an outgoing image message, wrapped with its selection state, as a row in an EasyAdapter
 * list. The controller creates a Holder for each row. On every bind the Holder draws the message
 * with its selected flag and the group setting, then attaches click, long-click, swipe, attachment
 * and reply handlers. Those handlers pass only string ids to the lambdas given to the constructor.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.ViewGroup
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.OutcomingImageView
import com.prilebex.skylex_app.view.ReplyMessageView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class OutcomingImageController(
        private val isGroup: Boolean,
        private val onMessageClickListener: (String) -> Unit,
        private val onAttachmentClickListener: (String) -> Unit,
        private val onMessageLongClickedListener: (String) -> Unit,
        private val onReplyMessageClickListener: (String) -> Unit,
        private val onMessageSwipeListener: (String) -> Unit
): BindableItemController<SelectableData<Message>,OutcomingImageController.Holder>() {

    override fun getItemId(item: SelectableData<Message>): String {
        // The adapter identifies this row by the wrapped message's id.
        return item.data.id
    }

    override fun createViewHolder(parent: ViewGroup): Holder {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BindableViewHolder<SelectableData<Message>>(parent,R.layout.item_outcoming_image){

        override fun bind(item: SelectableData<Message>) {
            // The cast requires the root of item_outcoming_image to be an OutcomingImageView; any
            // other root would throw a ClassCastException.
            val view = (itemView as OutcomingImageView)
            view.render(item.data,item.isSelected,isGroup)
            view.setOnClicked {
                onMessageClickListener(item.data.id)
            }

            view.setOnLongClicked {
                onMessageLongClickedListener(item.data.id)
            }

            //Sets an OnSwipeListener.
            view.setOnViewSwiped {
                onMessageSwipeListener(item.data.id)
            }

            //Set an attachment clicked listener.
            view.onAttachmentClicked = { onAttachmentClickListener(item.data.id) }

            //Set a message clicked listener.
            view.setOmMessageClicked { onAttachmentClickListener(item.data.id) }

            //Set an long click listener
            view.setOnLongClickListener {
                onMessageLongClickedListener(item.data.id)
                // Returning true marks the long press as consumed, so it is not also handled as a
                // click.
                true
            }

            //Set a reply message clicked listener.
            view.findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener {
                // This passes the id of the replied-to message, not the row's own id.
                onReplyMessageClickListener(item.data.replyMessage.messageId)
            }

        }
    }
}
