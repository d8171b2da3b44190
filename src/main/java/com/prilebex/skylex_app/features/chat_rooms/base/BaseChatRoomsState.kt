/*
 * Holds the observable state of a chat list screen: the list of room wrappers plus flags for the
 * empty view, group chat creation and loading. Each edit reads the current list through chats,
 * builds a new list and posts it whole rather than changing the held list in place.
 */
package com.prilebex.skylex_app.features.chat_rooms.base

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

/**
 * Состояние экрана чатов.
 */
open class BaseChatRoomsState : BaseVmState() {

    val isEmptyViewVisible = BooleanObservableProperty(false)

    /***
     * Разрешение на создание группового чата
     */
    val isCreateGroupChatEnabled = BooleanObservableProperty(false)

    /***
     * Список чатов
     */
    val chatsList = ListObservableProperty<ChatRoomWrapper>()

    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)

    /**
     * An absent value reads as an empty list, so lookups and edits work before the first post.
     */
    @Suppress("UNCHECKED_CAST")
    private val chats: List<ChatRoomWrapper>
        get() = chatsList.getValueOrElse(emptyList()) as List<ChatRoomWrapper>

    fun updateChats(list: List<ChatRoomWrapper>) {
        chatsList.post(list)
    }

    /**
     * Returns (-1, null) when no room has the id; for example, a match at index 2 gives (2, that
     * wrapper).
     */
    fun findChatWithPositionById(id: String): Pair<Int, ChatRoomWrapper?> {
        val position = chats.indexOfFirst { it.chatRoom.roomId == id }
        return if (position == -1) position to null else position to chats.getOrNull(position)
    }

    /**
     * position must be in 0..size, otherwise MutableList.add throws IndexOutOfBoundsException.
     */
    fun insertChatRoom(room: ChatRoomWrapper, position: Int) {
        val chats = this.chats.toMutableList()
        chats.add(position, room)
        chatsList.post(chats)
    }

    /**
     * Matching is by roomId alone, so every wrapper whose room id appears anywhere in list is
     * removed.
     */
    fun deleteChats(list: List<ChatRoom>) {
        chatsList.post(chats.filter { list.none { chatRoom -> it.chatRoom.roomId == chatRoom.roomId } })
    }
}
