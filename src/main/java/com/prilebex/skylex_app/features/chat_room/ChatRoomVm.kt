/*
 * View model of the single chat room screen: it hands fixed router and request names to the base
 * class, logs analytics, and opens voice or video call screens for the room's recipient. Back
 * handling exits only once the toolbar is in its default state.
 */
package com.prilebex.skylex_app.features.chat_room

import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import com.prilebex.skylex_app.features.chat.base.single.BaseSingleChatRoomVm
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatRoomToolbarState
import com.prilebex.skylex_app.features.video_call.VideoCallScreen
import org.koin.core.inject

class ChatRoomVm(mode: ChatRoomMode): BaseSingleChatRoomVm<ChatRoomState>(
    state = ChatRoomState(),
    chatMode = mode,
    routerName = "chat_room_navigator",
    requestSelectAttachment = "request_select_attachment",
    requestDeleteMessage = "request_delete_message",
    requestSelectMessageAction = "request_select_message_action"
) {
    private val analyticsInteractor: AnalyticsInteractor by inject()

    init {
        analyticsInteractor.trackChatRoomScreenOpened()
    }

    override fun exit() {
        // A toolbar with no value counts as the default state, so back then leaves the screen.
        val toolbarState = state.toolbarState.getValueOrElse(ChatRoomToolbarState.DefaultState)

        // With any other toolbar state, back runs the deselect-and-reset handler instead of
        // exiting.
        if (toolbarState !is ChatRoomToolbarState.DefaultState) {
            onDeselectMessagesAndResetToolbarState()
        } else {
            super.exit()
        }
    }

    override fun onRoomAvatarClicked() {
        analyticsInteractor.trackOpenProfileFromChatClicked()

        super.onRoomAvatarClicked()
    }

    fun onCallClicked() {
        // The click is tracked before the checks, so it is logged even when no room is loaded or
        // the room has no recipient and nothing else happens.
        analyticsInteractor.trackCallClicked()

        val chatRoom = state.chatRoom.valueOrNull ?: return

        val recipientUser = chatRoom.recipientUser ?: return

        analyticsInteractor.trackUserInfoLog(chatRoom.currentUser.id, chatRoom.roomId)

        router.navigateTo(
            CallScreen(
                mode = CallMode.OnUserCall(
                    recipient = recipientUser,
                    roomId = chatRoom.roomId
                )
            ).withDefaultAnim()
        )
    }

    /**
     * Same flow as onCallClicked but with no click event; the room name is also passed, and
     * incoming is set to false.
     */
    fun onVideoCallClicked() {
        val chatRoom = state.chatRoom.valueOrNull ?: return

        val recipientUser = chatRoom.recipientUser ?: return

        analyticsInteractor.trackUserInfoLog(chatRoom.currentUser.id, chatRoom.roomId)

        router.navigateTo(
            VideoCallScreen(
                mode = CallMode.OnUserVideoCall(
                    recipient = recipientUser,
                    roomId = chatRoom.roomId,
                    roomName = chatRoom.roomName,
                    incoming = false
                )
            ).withDefaultAnim()
        )
    }
}
