/*
 * Routes a tap on a chat message's attachment either to a download toggle or to a viewer. It finds
 * the message by id in the current chat-room state and uses only its first attachment. For an
 * incoming message it calls the download interactor when the type can be downloaded and there is
 * no local copy. Otherwise, and for every outgoing message, it hands the attachment to
 * AttachmentViewer and shows a toast if opening fails.
 */
package com.prilebex.skylex_app.features.chat.utils

import com.example.i_upload.DownloadInteractor
import com.prilebex.base.message.MessageController
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomState
import org.koin.core.KoinComponent
import org.koin.core.inject

class AttachmentClickedHelper(
    private val stateProvider: () -> BaseChatRoomState,
    private val router: GlobalRouter,
) : KoinComponent {

    private val donwloadInteractor: DownloadInteractor by inject()
    private val attachmentViewer: AttachmentViewer by inject()
    private val messageController: MessageController by inject()

    /**
     * The provider is invoked on every read rather than cached, so each lookup sees the current
     * room state.
     */
    private val state: BaseChatRoomState get() = stateProvider.invoke()

    /**
     * Returns silently if no message with this id is in state or if the message has no
     * attachments; with three attachments, only the first is ever handled.
     */
    fun onAttachmentClicked(messageId: String) {
        val message = state.messages
            .firstOrNull { it.data.id == messageId }
            ?.data
            ?: return
        val attachment = message.attachments.firstOrNull() ?: return
        if (message.isIncoming) {
            handleIncomingAttachment(attachment, message)
        } else {
            handleOutcomingAttachment(attachment, message)
        }
    }

    private fun handleOutcomingAttachment(attachment: MessageAttachment, message: Message) {
        openAttachment(attachment, message)
    }

    private fun handleIncomingAttachment(attachment: MessageAttachment, message: Message) {
        // Without a known room id, an incoming attachment is neither downloaded nor opened.
        val roomId = state.chatRoom.valueOrNull?.roomId ?: return

        // An empty localPath means there is no file on the device yet; a type that cannot be
        // downloaded goes straight to the viewer even without a local copy.
        val isNeedsToBeDownloaded = attachment.type.canBeDownloaded && attachment.localPath.isEmpty()
        if (isNeedsToBeDownloaded) {
            donwloadInteractor.startOrStopDownloading(message.id, roomId, attachment)
        } else {
            openAttachment(attachment, message)
        }
    }

    /**
     * The Throwable passed to onError is ignored, and the user sees only a generic toast.
     */
    private fun openAttachment(attachment: MessageAttachment, message: Message) {
        attachmentViewer.openAttachment(
            router = router,
            attachment = attachment,
            message = message,
            onError = { messageController.showToast(R.string.chat_messages_open_file_error) }
        )
    }


}
