/*
 * Drives a channel chat room screen on top of the shared group chat room logic, passing fixed
 * request keys to the base class. Pressing back first clears any message selection before the
 * screen is left. The call action lets a support user call a room member who is not support staff,
 * logging analytics and then navigating to the call screen.
 */
package com.prilebex.skylex_app.features.channel_chat_room

import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomVm
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatRoomToolbarState
import org.koin.core.inject

class ChannelChatRoomVm(mode: ChatRoomMode) :
    BaseGroupChatRoomVm<ChannelChatRoomState>(
        ChannelChatRoomState(),
        mode,
        "group_chat_room_navigator",
        "request_select_attachment",
        "request_delete_message",
        "request_select_message_action"
    ) {

    private val analyticsInteractor: AnalyticsInteractor by inject()

    private val supportInteractor: SupportInteractor by inject()

    override fun exit() {
        // An unset toolbar state counts as the default, so back leaves the room. Any other toolbar
        // state, such as during message selection, is reset instead and the screen stays open.
        when (state.toolbarState.getValueOrElse(ChatRoomToolbarState.DefaultState)) {
            is ChatRoomToolbarState.DefaultState -> super.exit()
            else -> onDeselectMessagesAndResetToolbarState()
        }
    }

    override fun onRoomAvatarClicked() {
        super.onRoomAvatarClicked()
    }

    fun onCallClicked() {
        // Nothing happens until room info is loaded, and only when the current user is a support
        // agent.
        val roomInfo = state.roomInfo ?: return
        if (supportInteractor.isUserSupport(roomInfo.currentUser.id)) {
            analyticsInteractor.trackCallClicked()
            val localSupportsIds = supportInteractor.localSupportsIds
            // First room member who is not a support agent
            val callOpponent =
                roomInfo.users.firstOrNull { it.id !in localSupportsIds }
            // If every member is a support agent, the click is still tracked but no call starts.
            if (callOpponent != null) {
                val roomId = roomInfo.roomId
                analyticsInteractor.trackUserInfoLog(roomInfo.currentUser.id, roomId)
                router.navigateTo(
                    CallScreen(
                        CallMode.OnUserCall(
                            recipient = callOpponent,
                            roomId = roomInfo.roomId
                        )
                    ).withDefaultAnim()
                )
            }
        }
    }
}
