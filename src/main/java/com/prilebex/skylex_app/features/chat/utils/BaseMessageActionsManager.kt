/*
 * Handles user actions on chat messages: it opens the action and delete-confirmation dialogs,
 * selects messages on long click, copies text, routes links and deletes messages. Every step reads
 * a fresh chat-room state from the provider and mostly changes that state directly. The toolbar
 * state switches between DefaultState and an ActionsState built for the selected message, and a
 * plain tap only acts in DefaultState. Callers pass `action` callbacks, which run after each state
 * change so they can refresh the UI.
 */
package com.prilebex.skylex_app.features.chat.utils

import android.content.Context
import android.net.Uri
import com.prilebex.base.message.MessageController
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.startForegroundServiceSafe
import com.prilebex.domain.messages.Message
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.StartIntentHelper
import com.prilebex.skylex_app.base.utils.ext.toClipboard
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomState
import com.prilebex.skylex_app.features.chat.data.ChatRoomToolbarState
import com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message.ConfirmDeleteMessageScreen
import com.prilebex.skylex_app.features.chat.dialog.message_action.MessageActionScreen
import com.prilebex.skylex_app.features.chat.dialog.message_action.data.MessageActionMode
import com.prilebex.skylex_app.features.deeplink.BaseDeepLinkHandler
import com.prilebex.skylex_app.features.file_upload.FileUploadingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BaseMessageActionsManager(
    private val deepLinkHandler: BaseDeepLinkHandler,
    private val startIntentHelper: StartIntentHelper,
    private val stateProvider: () -> BaseChatRoomState,
    private val chatRoomRouter: GlobalRouter,
    private val toolbarActionsFactory: ToolbarActionsFactory,
    private val messageController: MessageController,
    private val msgsInteractor: MessagesInteractor,
    private val dispatchersProvider: DispatchersProvider,
    private val attachmentClickHelper: AttachmentClickedHelper
) {

    /**
     * A getter, so each access calls stateProvider again and sees the current state instead of one
     * captured at construction.
     */
    private val state: BaseChatRoomState get() = stateProvider.invoke()

    /**
     * this method opens [Manage Message Dialog][MessageActionScreen]
     */
    fun onMessageClicked(requestKey: String, messageId: String) {
        // While the toolbar shows selection actions, a tap does nothing; a toolbar with no value
        // yet is treated as DefaultState.
        if (state.toolbarState.getValueOrElse(ChatRoomToolbarState.DefaultState) !is ChatRoomToolbarState.DefaultState) return
        // An id not present in the list ends the call without opening a dialog.
        val message = state.messages
            .firstOrNull { it.data.id == messageId }
            ?.data ?: return

        // The second argument is true only for messages without attachments, e.g. a plain text
        // message gives true and a photo message gives false.
        val mode =
            if (message.isIncoming) MessageActionMode.NotMyMessage(messageId, !message.hasAttachments)
            else MessageActionMode.MyMessage(messageId, !message.hasAttachments)

        chatRoomRouter.openDialog(MessageActionScreen(mode, requestKey))
    }

    fun onStopUploadingClicked(
        appContext: Context,
        messageId: String,
        roomId: String,
        parentScope: CoroutineScope,
        action: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The upload service is first told to drop this room's pending upload for the message,
        // then the message is removed the same way as a confirmed delete.
        appContext.startForegroundServiceSafe(FileUploadingService::class.java) {
            FileUploadingService.createDeleteIntent(this, roomId, messageId)
        }
        onDeleteMessageConfirmed(parentScope, messageId, action, onError)
    }

    fun onMessageLinkClicked(link: String, errorAction: (Throwable) -> Unit) {
        val uri = Uri.parse(link)
        // Links the deep-link handler recognises stay in the app; any other link is opened as a
        // web link, with failures sent to errorAction.
        deepLinkHandler.handleOrElse(uri) {
            startIntentHelper.openWebLink(link, errorAction)
        }
    }

    fun onMessageLongClicked(messageId: String, action: () -> Unit) {
        // Marking must come first so selectedMessage can be read; if nothing ends up selected, the
        // toolbar is unchanged and action is not called.
        state.markMessageSelected(messageId)
        val selectedMessage = state.selectedMessage ?: return
        state.toolbarState.post(
            ChatRoomToolbarState.ActionsState(
                toolbarActionsFactory.createActionsByMessage(selectedMessage)
            )
        )
        action()
    }

    fun onIncomingAttachmentClicked(messageId: String) {
        attachmentClickHelper.onAttachmentClicked(messageId)
    }

    fun onDeleteMessageClicked(
        requestDeleteMessage: String,
        messageId: String,
        action: () -> Unit
    ) {
        // The dialog only asks for confirmation; deletion itself happens in
        // onDeleteMessageConfirmed once the user confirms.
        chatRoomRouter.openDialog(
            ConfirmDeleteMessageScreen(messageId, requestDeleteMessage)
        )
        state.markMessageSelected(messageId)
        action()
    }

    fun onCopyMessageToClipboard(appContext: Context, messageId: String) {
        state.getMessageText(messageId).toClipboard(appContext)
        messageController.showToast(R.string.chat_message_copy_result)
    }

    fun onDeleteMessageConfirmed(
        parentScope: CoroutineScope,
        messageId: String,
        action: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Without a loaded chat room nothing is removed and action is not called.
        val chatRoom = state.chatRoom.valueOrNull ?: return
        // The message is removed locally before the server call, and the returned copy is kept so
        // it can be put back if the request fails.
        val messageData: Message? = state.deleteMessageById(messageId)
        action.invoke()
        // The server request runs in the caller's scope; a successful result needs no further
        // step.
        parentScope.launch {
            val result = msgsInteractor.removeMessage(chatRoom.roomId, messageId)
            if (result is RequestResult.Error) {
                // roll back the optimistic removal on the main thread
                withContext(dispatchersProvider.main()) {
                    onError.invoke(result.error)
                    state.restoreDeletedMessage(messageData)
                    action.invoke()
                }
            }
        }
    }

    fun onDeselectMessagesAndResetToolbarState(action: () -> Unit) {
        state.deselectMessages()
        state.toolbarState.post(ChatRoomToolbarState.DefaultState)
        action()
    }

    fun onDeleteSelectedMessage(requestDeleteMessage: String, action: () -> Unit) {
        // A missing selection or a null id ends silently; the toolbar returns to DefaultState only
        // after the confirmation dialog has been opened.
        val message = state.selectedMessage ?: return
        onDeleteMessageClicked(requestDeleteMessage, message.id ?: return, action)
        state.toolbarState.post(ChatRoomToolbarState.DefaultState)
    }

    fun onCopySelectedMessageToClipboard(appContext: Context, action: () -> Unit) {
        val message = state.selectedMessage ?: return
        onCopyMessageToClipboard(appContext, message.id ?: return)
        onDeselectMessagesAndResetToolbarState(action)
    }
}
