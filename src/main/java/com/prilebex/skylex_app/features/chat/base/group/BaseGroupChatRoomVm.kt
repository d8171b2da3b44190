/*
 * Group chat view model base: an avatar tap opens the group info screen, and the avatar image
 * comes from the loaded room info.
 */
package com.prilebex.skylex_app.features.chat.base.group

import com.prilebex.skylex_app.features.chat.base.BaseChatRoomVm
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.group_chat_info.GroupChatInfoScreen

abstract class BaseGroupChatRoomVm<S : BaseGroupChatRoomState>(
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
        // Does nothing until roomInfo is loaded, and passes the whole room info to the info
        // screen.
        state.roomInfo?.let { router.navigateTo(GroupChatInfoScreen(it).withDefaultAnim()) }
    }

    override fun loadRoomAvatar() {
        // Posts nothing when room info or its avatar is null, so roomAvatar keeps its earlier
        // value.
        state.roomInfo?.roomAvatar?.let { state.roomAvatar.post(it) }
    }
}
