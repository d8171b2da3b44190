/*
 * Binds incoming file messages, wrapped with a selection flag, to an IncomingFileView row and
 * sends the row's gestures to callbacks with the message id. Unlike the audio controller, its
 * Holder builds the row from the parent and layout alone, with no inflater provider. Each bind
 * renders the message and sets the click, long-click, swipe and reply handlers again for the
 * current item.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.ViewGroup
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.IncomingFileView
import com.prilebex.skylex_app.view.ReplyMessageView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class IncomingFileController(
  private val isGroup: Boolean,
  val onAttachmentClickListener: ((String) -> Unit),
  val onMessageClickListener: ((String) -> Unit),
  private val onReplyMessageClickListener: ((String) -> Unit),
  val onMessageLongClickedListener: ((String) -> Unit),
  val onMessageSwipeListener: ((String) -> Unit)
) : BindableItemController<SelectableData<Message>, IncomingFileController.Holder>() {

  override fun getItemId(item: SelectableData<Message>) = item.data.id

  override fun createViewHolder(parent: ViewGroup) = Holder(parent)

  inner class Holder(parent: ViewGroup) :
    BindableViewHolder<SelectableData<Message>>(parent, R.layout.item_incoming_file) {
    override fun bind(item: SelectableData<Message>) {
      with(itemView as IncomingFileView) {
        // The argument order differs from the audio view's render: here the group flag comes
        // before the selection flag.
        render(item.data, isGroup, item.isSelected)
        setOnClicked {
          onMessageClickListener.invoke(item.data.id)
        }
        // In this view the message-click hook opens the attachment, so both it and onAttachClick
        // reach onAttachmentClickListener. Only setOnClicked reaches onMessageClickListener.
        setOmMessageClicked {
          onAttachmentClickListener.invoke(item.data.id)
        }
        setOnLongClicked {
          onMessageLongClickedListener.invoke(item.data.id)
        }
        setOnViewSwiped {
          onMessageSwipeListener.invoke(item.data.id)
        }
        onAttachClick = {
          onAttachmentClickListener.invoke(item.data.id)
        }
        // This reports the id of the message being replied to, not this row's own id.
        findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener {
          onReplyMessageClickListener.invoke(item.data.replyMessage.messageId)
        }
      }
    }
  }
}
