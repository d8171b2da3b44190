/*
 * Shares incoming text, an image or a file with chat rooms the user picks. Init marks loading as
 * Filled and starts a subscription that streams local chat rooms, without support chats, into the
 * state, where the user toggles target chats. onSend chooses the text path or the file path by the
 * sharing type. Both paths end in sendMessageToChats, which sends to every selected chat at once,
 * waits for all of them, then reports the outcome and navigates back.
 */
package com.prilebex.skylex_app.features.sharing

import android.net.Uri
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.sharing.SharingType
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class SharingVm(type: SharingType) : BaseVm<SharingState>(), KoinComponent {

    override val state = SharingState(type)

    private val chatRoomsInteractor by inject<ChatRoomsInteractor>()
    private val msgsInteractor by inject<MessagesInteractor>()

    private val fileHelper by inject<FileHelper>()

    init {
        state.loadingState.post(LoadingState.Filled)

        subscribeToChatRooms()
    }

    // region ui
    fun onToggleChat(chatId: String) {
        state.toggleChat(chatId)
    }

    fun onSend() {
        // Image and File take the same upload path by uri; only Text goes through sendMessage.
        when (val type = state.type) {
            is SharingType.Text -> sendMessage(type)
            is SharingType.Image -> sendFile(type.uri)
            is SharingType.File -> sendFile(type.uri)
        }
    }

    // endregion

    // region chats
    private fun subscribeToChatRooms() {
        launch {
            // Support chats are left out, identical repeated lists are skipped, and an upstream
            // exception ends collection and clears the loading indicator.
            val chatRoomsFlow = chatRoomsInteractor.observeLocalChatRoomsWithSupport(FilterChatRoomsRequest.excludeSupport())
                .distinctUntilChanged()
                .catch { state.loadingState.post(LoadingState.None) }

            chatRoomsFlow.collect {
                handleResultWithError(it, {
                    // The check runs before updateChats, so loading is cleared only while the
                    // stored list is still empty, which is normally on the first successful
                    // emission.
                    if (state.chats.getValueOrElse(emptyList()).isEmpty()) {
                        state.loadingState.post(LoadingState.None)
                    }

                    state.updateChats(it.data)
                    checkChatsList()
                }, { e ->
                    state.loadingState.post(LoadingState.None)
                    showErrorMessage(e)
                })
            }
        }.invokeOnCompletion { }
    }

    private fun checkChatsList() {
        // This runs after every update, so an emitted empty list shows the empty view and a later
        // non-empty list hides it again.
        val isEmpty = state.chats.getValueOrElse(emptyList()).isEmpty()
        state.isEmptyViewVisible.post(isEmpty)
    }
    // endregion

    private fun sendMessage(type: SharingType.Text) {
        launch {
            sendMessageToChats {
                msgsInteractor.sendMessage(
                    it.chatRoom,
                    type.text,
                    MessageType.Default,
                    it.chatRoom.type.toNotificationType(),
                    null
                )
            }
        }
    }

    private fun sendFile(uri: Uri) {
        launch {
            val file = fileHelper.copyUriToLocalExternalFile(uri)
            // If the uri cannot be copied, nothing is sent and the screen closes with no toast or
            // error message.
            if (file == null) {
                router.back()
            } else {
                sendMessageToChats {
                    msgsInteractor.sendUploadingMessage(
                        it.chatRoom,
                        file,
                        it.chatRoom.type.toNotificationType(),
                        null
                    )
                }
            }
        }
    }

    private suspend fun sendMessageToChats(sendMessageAction: suspend (chatRoom: ChatRoomWrapper) -> RequestResult<Message>) {
        state.loadingState.post(LoadingState.Filled)

        // One async send starts per selected chat, so the sends run concurrently. With no chat
        // selected the list is empty, awaitAll returns an empty list at once, and the success
        // toast is shown.
        val results = state.getSelectedChats().map {
            async { sendMessageAction(it) }
        }

        val sendResults = awaitAll(*results.toTypedArray())

        checkShareResult(sendResults)
    }

    private suspend fun checkShareResult(list: List<RequestResult<*>>) {
        runOnUi {
            // Only the first failure is reported, even if several chats failed, and router.back
            // runs after both the error and the success branch.
            if (list.any { it is RequestResult.Error }) {
                val err = list.first { it is RequestResult.Error } as RequestResult.Error
                onError(err.error)
            } else {
                messageController.showToast(R.string.sharing_success)
            }
            router.back()
        }
    }
}
