/*
 * View model for the group chat room, built on BaseGroupChatRoomVm with a new state, the mode and
 * fixed request keys. It logs analytics when it is created and when the room avatar is tapped,
 * then lets the base handle the tap. On back, a non-default toolbar is reset before the screen can
 * be left. Support users can start a call to a room member.
 */
package com.prilebex.skylex_app.features.group_chat_room

import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomVm
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatRoomToolbarState
import org.koin.core.KoinComponent
import org.koin.core.inject

class GroupChatRoomVm(mode: ChatRoomMode) :
    BaseGroupChatRoomVm<GroupChatRoomState>(
        GroupChatRoomState(),
        mode,
        "group_chat_room_navigator",
        "request_select_attachment",
        "request_delete_message",
        "request_select_message_action",
    ), KoinComponent {


    /**
     * Koin injects this lazily, so it is resolved on first use, which happens in init.
     */
    private val analyticsInteractor: AnalyticsInteractor by inject()
    private val supportInteractor: SupportInteractor by inject()

    init {
        analyticsInteractor.trackGroupChatRoomScreenOpened()
    }

    override fun exit() {
        // A missing toolbar value counts as the default state, so the screen exits. Any other
        // toolbar state deselects the messages and resets the toolbar instead.
        if (state.toolbarState.getValueOrElse(ChatRoomToolbarState.DefaultState) is ChatRoomToolbarState.DefaultState) super.exit()
        else onDeselectMessagesAndResetToolbarState()
    }

    override fun onRoomAvatarClicked() {
        analyticsInteractor.trackGroupChatInfoScreenOpened()
        super.onRoomAvatarClicked()
    }

    fun onCallClicked() {
        // Nothing happens while roomInfo is null.
        state.roomInfo?.let { box ->
            if (supportInteractor.isUserSupport(box.currentUser.id)) {
                analyticsInteractor.trackCallClicked()
                // If every member's id is in this list, firstOrNull returns null and neither a log
                // nor a call follows.
                val localSupportsIds = supportInteractor.localSupportsIds
                // Call the first room member who is not a local support user
                box.users.firstOrNull { !localSupportsIds.contains(it.id) }?.let { destinationUser ->
                    analyticsInteractor.trackUserInfoLog(destinationUser.id, box.roomId)
                    router.navigateTo(
                        CallScreen(
                            CallMode.OnUserCall(
                                destinationUser,
                                box.roomId
                            )
                        ).withDefaultAnim()
                    )
                }
            }
        }
    }
}
