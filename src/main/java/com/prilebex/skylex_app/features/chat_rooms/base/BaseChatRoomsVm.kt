/*
 * Base view model for chat list screens. On creation it marks the state as loading and starts two
 * collectors. One replaces the whole list from the subclass's observeChatRooms flow, and the other
 * removes rooms reported as deleted. For users who are not support, rooms are matched with
 * contacts before they are posted. After each list change, checkChatsList recomputes the
 * empty-view and group-chat flags. Subclasses supply that flow and the chat type handed to opened
 * screens.
 */
package com.prilebex.skylex_app.features.chat_rooms.base

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.helper.ChatRoomMatchHelper
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.channel_chat_room.ChannelChatRoomScreen
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.group_chat_room.GroupChatRoomScreen
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * Debounce window in milliseconds for deleted-room results; only a result followed by 500 ms
 * without a newer one is applied.
 */
private const val CHATS_UPDATE_DELAY = 500L

abstract class BaseChatRoomsVm<S : BaseChatRoomsState>(
    override val state: S
) : BaseVm<S>() {

    protected val userInteractor: UserInteractor by inject()

    protected val chatRoomsInteractor: ChatRoomsInteractor by inject()

    protected val supportInteractor: SupportInteractor by inject()

    internal val chatRoomMatchHelper: ChatRoomMatchHelper by inject()

    private val analyticsInteractor: AnalyticsInteractor by inject()

    /**
     * Loading is posted before the subscriptions start, so the indicator stays on until the first
     * result, error or exception clears it.
     */
    init {
        state.loadingState.post(LoadingState.Loading)
        subscribeToChatRooms()
        subscribeToDeletedMessages()
    }

    /**
     * Logs the room, then picks the screen by room type: channels and default rooms get their own
     * screens, and any other type opens the group screen, each with the subclass's chatRoomType.
     */
    fun openChatRoom(room: ChatRoom) {
        analyticsInteractor.trackUserInfoLog(room.currentUser.id, room.roomId)
        val screen: Route =
            when (room.type) {
                is RoomType.Channel -> ChannelChatRoomScreen(
                    ChatRoomMode.FromRoom(chatRoomType, room)
                )
                is RoomType.Default -> ChatRoomScreen(ChatRoomMode.FromRoom(chatRoomType, room))
                else -> GroupChatRoomScreen(ChatRoomMode.FromRoom(chatRoomType, room))
            }
        router.navigateTo(
            screen.withDefaultAnim()
        )
    }

    /**
     * Both flags come from the same list and are opposites: an empty list shows the empty view and
     * disables group chat creation.
     */
    fun checkChatsList() {
        val isEmpty = state.chatsList.getValueOrElse(emptyList()).isEmpty()
        state.isEmptyViewVisible.post(isEmpty)
        state.isCreateGroupChatEnabled.post(!isEmpty)
    }

    private fun subscribeToChatRooms() {
        launch {
            observeChatRooms()
                .map {
                    // Support users see the rooms as they are, others get them matched with contacts
                    if (!supportInteractor.isUserSupport(userInteractor.userInfo.id)) {
                        it.mapResult { roomsWrappers ->
                            chatRoomMatchHelper.matchChatRoomWrapperAndContacts(roomsWrappers)
                        }
                    } else {
                        it
                    }
                }
                .distinctUntilChanged()
                .catch { state.loadingState.post(LoadingState.None) }
                .collect {
                    // Both branches clear loading first, so the indicator ends on success and on
                    // error alike.
                    it.handleResultWithError({ result ->
                        state.loadingState.post(LoadingState.None)
                        state.updateChats(result.data)
                        checkChatsList()
                    }, { error ->
                        state.loadingState.post(LoadingState.None)
                        showErrorMessage(error)
                    })
                }
        }.invokeOnCompletion { }
    }

    /**
     * Errors thrown upstream are swallowed and end collection. Within a burst of results, only the
     * last one passes the debounce and is applied.
     */
    private fun subscribeToDeletedMessages() {
        launch {
            chatRoomsInteractor
                .observeDeletedRooms()
                .distinctUntilChanged()
                .catch { }
                .debounce(CHATS_UPDATE_DELAY)
                .collect {
                    it.handleResultWithError({ result ->
                        state.deleteChats(result.data)
                        checkChatsList()
                    }, { error ->
                        showErrorMessage(error)
                    })
                }
        }.invokeOnCompletion { }
    }

    /**
     * Passed into ChatRoomMode.FromRoom for whichever screen openChatRoom opens.
     */
    abstract val chatRoomType: ChatType

    /**
     * Collected once, from the subscription started in init.
     */
    abstract suspend fun observeChatRooms(): Flow<RequestResult<List<ChatRoomWrapper>>>
}
