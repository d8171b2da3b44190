/*
 * Binds outgoing audio message items of a chat list to their view. The adapter calls getItemId for
 * a stable key and createViewHolder to build a Holder. bind then renders the message and wires
 * every view callback to the constructor lambdas. Each callback passes the message id, with the
 * room id added for stop-uploading, and play clicks are packed into a PlayAudioRequest.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.LayoutInflater
import android.view.ViewGroup
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.audio.PlayAudioRequest
import com.prilebex.skylex_app.view.OutcomingAudioMessageView
import com.prilebex.skylex_app.view.ReplyMessageView
import ru.surfstudio.android.easyadapter.controller.BindableItemController

class OutcomingAudioMessageController(
    private val isGroup: Boolean,
    val onMessageClickListener: ((String) -> Unit),
    val onMessageLongClickedListener: ((String) -> Unit),
    val onStopUploadingClicked: ((messageId: String, roomId: String) -> Unit),
    val onPlayClickListener: (PlayAudioRequest) -> Unit,
    private val inflater: () -> LayoutInflater?,
    private val onReplyMessageClickListener: ((String) -> Unit),
    val onMessageSwipeListener: ((String) -> Unit),
) : BindableItemController<SelectableData<Message>, OutcomingAudioMessageController.Holder>() {

    /**
     * The message id is the item key, so items with the same id are treated as the same list
     * entry.
     */
    override fun getItemId(item: SelectableData<Message>): String = item.data.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) :
        InflaterProviderHolder<SelectableData<Message>>(
            inflater, parent, R.layout.item_outcoming_audio_message
        ) {

        override fun bind(item: SelectableData<Message>) {
            (itemView as OutcomingAudioMessageView).run {
                // isGroup is fixed per controller, so every item it binds is rendered with the
                // same group setting.
                render(item.data, item.isSelected, isGroup)
                setOnClicked { onMessageClickListener(item.data.id) }
                setOnLongClicked { onMessageLongClickedListener(item.data.id) }
                setOnViewSwiped { onMessageSwipeListener(item.data.id) }
                stopUploading = { onStopUploadingClicked(item.data.id, item.data.roomId) }
                // Routes this view event to the same message-click listener as setOnClicked.
                setOmMessageClicked { onMessageClickListener(item.data.id) }
                // Only the first attachment is read. With no attachment or no local path,
                // audioPath is an empty string, and a missing duration becomes 0L. The sender name
                // is always the default string resource.
                onPlayClick = {
                    onPlayClickListener(
                        PlayAudioRequest(
                            messageId = item.data.id,
                            audioPath = item.data.attachments.firstOrNull()?.localPath.orEmpty(),
                            senderName = context.getString(R.string.chat_messages_sender_default),
                            messageTime = DateFormatterExt.formatMessageTime(item.data.msgTime.milliseconds),
                            audioDuration = item.data.attachments.firstOrNull()?.type?.audioDuration
                                ?: 0L
                        )
                    )
                }
                // Clicking the reply preview reports the id of the quoted message, not the id of
                // this one.
                findViewById<ReplyMessageView>(R.id.reply_message).setOnClickListener {
                    onReplyMessageClickListener(item.data.replyMessage.messageId)
                }
            }
        }
    }
}
