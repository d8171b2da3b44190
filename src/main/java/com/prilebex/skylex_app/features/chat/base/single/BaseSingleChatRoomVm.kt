/*
 * Adds one-to-one chat room behaviour to BaseChatRoomVm, keyed on the loaded room's recipient
 * user. Both overrides do nothing until state.chatRoom holds a room with a recipient id, then
 * fetch remotely inside a launched coroutine and pass the result to handleResult.
 */
package com.prilebex.skylex_app.features.chat.base.single

import com.prilebex.base.utils.map
import com.prilebex.skylex_app.features.chat.base.BaseChatRoomVm
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.mediator.UserProfileProvider
import kotlinx.coroutines.launch

abstract class BaseSingleChatRoomVm<S : BaseSingleChatRoomState>(
    state: S,
    chatMode: ChatRoomMode,
    routerName: String,
    requestSelectAttachment: String,
    requestDeleteMessage: String,
    requestSelectMessageAction: String
) : BaseChatRoomVm<S>(
    state,
    chatMode,
    routerName,
    requestSelectAttachment,
    requestDeleteMessage,
    requestSelectMessageAction
) {

    override fun onRoomAvatarClicked() {
        // Returns silently if the room is not loaded yet or has no recipient.
        val chatData = state.chatRoom.valueOrNull ?: return
        val recipientID = chatData.recipientUser?.id ?: return
        launch {
            val res = userInteractor.remoteUserInfo(recipientID)

            handleResult(res) {
                // The profile screen is picked by the freshly fetched isLawyer flag.
                router.navigateTo(
                    UserProfileProvider.provideUserProfileScreen(
                        it.data.isLawyer,
                        it.data.id
                    ).withDefaultAnim()
                )
            }
        }
    }

    override fun loadRoomAvatar() {
        val chatData = state.chatRoom.valueOrNull ?: return
        val recipientID = chatData.recipientUser?.id ?: return

        launch {
            // The single recipient id is wrapped in a one-element list.
            val userRes = userInteractor.loadRemoteUsersByIds(listOf(recipientID))
            val res = userRes.map {
                avatarsInteractor.loadUsersAvatars(it)
            }

            handleResult(res) {
                // Only the first avatar entry is posted, and an empty list posts nothing.
                it.data.firstOrNull()?.let { info ->
                    state.roomAvatar.post(info.userAvatar.path)
                }
            }
        }
    }
}
