/*
 * Chooses a controller for each list item by its wrapper subtype, so one list can mix direct
 * rooms, the support chats entry and group rooms. One instance of each controller is built up
 * front and reused for every item. Direct and group rooms share the same click and long-click
 * callbacks.
 */
package com.prilebex.skylex_app.features.chat_rooms.controller

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import ru.surfstudio.android.easyadapter.ItemList
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class ChatRoomsControllerProvider(
    onChatClickListener: (ChatRoom) -> Unit,
    onChatLongClickListener: (ChatRoom) -> Unit,
    onSupportChatsClickListener: () -> Unit,
) : ItemList.BindableItemControllerProvider<ChatRoomWrapper> {

    private val chatRoomController = ChatRoomController(onChatClickListener, onChatLongClickListener)
    private val supportChatRoomsController = SupportChatRoomsController(onSupportChatsClickListener)
    private val groupChatRoomController = GroupChatRoomController(onChatClickListener, onChatLongClickListener)

    /**
     * As an expression with no else branch, this when must cover every ChatRoomWrapper subtype, so
     * adding a subtype requires a case here.
     */
    override fun provide(item: ChatRoomWrapper): BindableItemController<ChatRoomWrapper, out BindableViewHolder<ChatRoomWrapper>> =
        when (item) {
            is ChatRoomWrapper.ChatRoomWithAvatars -> chatRoomController
            is ChatRoomWrapper.SupportChatRooms -> supportChatRoomsController
            is ChatRoomWrapper.GroupChatRoom -> groupChatRoomController
        }

    /**
     * View type ids returned by each controller's viewType; each controller has its own value.
     */
    companion object {
        const val TYPE_SUPPORT_CHATS = 1
        const val TYPE_CHAT_ROOM = 0
        const val TYPE_GROUP_CHAT_ROOM = 2
    }

}
