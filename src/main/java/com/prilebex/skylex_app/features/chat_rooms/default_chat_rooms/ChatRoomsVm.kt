/*
 * Drives the list of user-to-user chat rooms on top of BaseChatRoomsVm, which consumes the room
 * stream this class supplies. Clicks become navigation: screens go on the shared router, the
 * delete dialog goes on a separate chat rooms router, and support goes through the main flow
 * connector. Deleting a room first opens a confirm dialog tagged with DELETE_CHAT_DIALOG_KEY. Once
 * confirmed, the room is removed from state at once and put back in its old slot if the server
 * call fails.
 */
package com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_rooms.base.BaseChatRoomsVm
import com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete.ConfirmDeleteChatRoomScreen
import com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms.SupportChatRoomsScreen
import com.prilebex.skylex_app.features.create_chat.CreateChatScreen
import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.core.inject

class ChatRoomsVm(
    private val mainFlowChildConnector: MainFlowChildConnector
) : BaseChatRoomsVm<ChatRoomsState>(ChatRoomsState()) {

    private val analyticsInteractor: AnalyticsInteractor by inject()

    override val chatRoomType: ChatType = ChatType.UserToUser

    /**
     * A getter, so the holder is asked for the router on each use rather than once at
     * construction.
     */
    private val chatRoomsRouter: GlobalRouter get() = ciceroneHolder.getOrCreateRouter(CHAT_ROOMS_NAVIGATOR_KEY)

    companion object {
        private const val CHAT_ROOMS_NAVIGATOR_KEY = "chat_rooms_navigator"
        private const val DELETE_CHAT_DIALOG_KEY = "request_delete_chat_room"
    }

    init {
        // Runs once per instance, so the opened event is tracked when the view model is created.
        analyticsInteractor.trackChatRoomsScreenOpened()
    }

    override suspend fun observeChatRooms(): Flow<RequestResult<List<ChatRoomWrapper>>> {
        return chatRoomsInteractor.observeLocalChatRoomsWithSupport(provideChatRoomsFilter())
    }

    fun openSupportClicked() {
        launch {
            mainFlowChildConnector.openSupport()
        }
    }

    fun onNewChatClicked() {
        router.navigateTo(CreateChatScreen.withDefaultAnim())
    }

    fun onOpenSupportChatsClicked() {
        router.navigateTo(SupportChatRoomsScreen.withDefaultAnim())
    }

    fun onDeleteChatRoom(room: ChatRoom) {
        chatRoomsRouter.openDialog(
            ConfirmDeleteChatRoomScreen(
                DELETE_CHAT_DIALOG_KEY,
                room.roomId
            )
        )
    }

    fun deleteChatRoomConfirmed(roomId: String) {
        val (index, chatRoom) = state.findChatWithPositionById(roomId)
        // An index of -1 or a null room means the id is not in the list, so state is left
        // unchanged.
        if (index == -1 || chatRoom == null) return

        // Remove the room from the list right away and restore it if the deletion fails
        state.deleteChats(listOf(chatRoom.chatRoom))
        // Called after each list change here, both after the removal and after a restore.
        checkChatsList()

        launch {
            chatRoomsInteractor.deleteChatRoomById(chatRoom.chatRoom.roomId)
                .handleResultWithError(
                    {
                        analyticsInteractor.trackUserInfoLog(roomId = roomId)
                    },
                    {
                        // The index was captured before removal, so a room at position 3 goes back
                        // to position 3.
                        state.insertChatRoom(chatRoom, index)
                        checkChatsList()
                        showErrorMessage(it)
                    }
                )
        }
    }

    private fun provideChatRoomsFilter(): FilterChatRoomsRequest {
        // Support users get an unfiltered request; everyone else gets a request that excludes
        // support rooms.
        return if (supportInteractor.isUserSupport(userInteractor.userInfo.id)) {
            FilterChatRoomsRequest()
        } else {
            FilterChatRoomsRequest.excludeSupport()
        }
    }
}
