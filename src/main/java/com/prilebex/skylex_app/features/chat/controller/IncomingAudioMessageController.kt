/*
 * Binds incoming audio chat messages, wrapped with a selection flag, to an
 * IncomingAudioMessageView row in an easyadapter list. Each gesture on that row goes to a callback
 * passed in by the caller, with the message id. The controller identifies rows by message id. Its
 * inner Holder builds the row from the layout using the inflater provider. On every bind it
 * renders the message and sets the view's handlers again, so they refer to the item being bound.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.LayoutInflater
import android.view.ViewGroup
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.audio.PlayAudioRequest
import com.prilebex.skylex_app.view.IncomingAudioMessageView
import com.prilebex.skylex_app.view.ReplyMessageView
import ru.surfstudio.android.easyadapter.controller.BindableItemController

class IncomingAudioMessageController(
  private val isGroup: Boolean,
  val onMessageClickListener: ((String) -> Unit),
  val onMessageLongClickedListener: ((String) -> Unit),
  val onAttachmentClickListener: ((String) -> Unit),
  val onPlayClickListener: ((PlayAudioRequest) -> Unit),
  private val inflater: (() -> LayoutInflater?),
  private val onReplyMessageClickListener: ((String) -> Unit),
  val onMessageSwipeListener: ((String) -> Unit)
) : BindableItemController<SelectableData<Message>, IncomingAudioMessageController.Holder>() {

  /**
   * Gives each row the message's id as its item id, so the same message keeps the same id across
   * list updates.
   */
  override fun getItemId(item: SelectableData<Message>) = item.data.id

  override fun createViewHolder(parent: ViewGroup) = Holder(parent)

  inner class Holder(parent: ViewGroup) :
    InflaterProviderHolder<SelectableData<Message>>(inflater, parent, R.layout.item_incoming_audio_message) {
    override fun bind(item: SelectableData<Message>) {
      with(itemView as IncomingAudioMessageView) {
        // The group flag comes from the constructor and is the same for every row this controller
        // binds.
        render(item.data, item.isSelected, isGroup)
        // A tap on the progress indicator is reported as an attachment click, not as a play
        // request.
        onProgressClick = {
          onAttachmentClickListener.invoke(item.data.id)
        }
        setOnClicked {
          onMessageClickListener.invoke(item.data.id)
        }
        setOnLongClicked {
          onMessageLongClickedListener.invoke(item.data.id)
        }
        setOnViewSwiped {
          onMessageSwipeListener.invoke(item.data.id)
        }
        // Uses the same callback as setOnClicked, so both gestures reach onMessageClickListener.
        setOmMessageClicked {
          onMessageClickListener.invoke(item.data.id)
        }
        // Only the first attachment is used. If there is none, the request gets an empty path and
        // a duration of 0L instead of failing.
        onPlayClick = {
          onPlayClickListener.invoke(
            PlayAudioRequest(
              item.data.id,
              item.data.attachments.firstOrNull()?.localPath ?: "",
              item.data.sender.name,
              DateFormatterExt.formatMessageTime(item.data.msgTime.milliseconds),
              item.data.attachments.firstOrNull()?.type?.audioDuration ?: 0L
            )
          )
        }
        // This passes the id of the message being replied to, not this row's own id.
        findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener {
          onReplyMessageClickListener.invoke(item.data.replyMessage.messageId)
        }
      }
    }
  }
}
