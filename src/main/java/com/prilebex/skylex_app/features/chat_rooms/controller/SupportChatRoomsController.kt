/*
 * Renders SupportChatRooms entries in the item_support_chat_rooms layout under TYPE_SUPPORT_CHATS.
 * A click calls the no-argument callback instead of passing a room, and no long-click handler is
 * set.
 */
package com.prilebex.skylex_app.features.chat_rooms.controller

import android.view.ViewGroup
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsControllerProvider.Companion.TYPE_SUPPORT_CHATS
import com.prilebex.skylex_app.view.SupportChatRoomsView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class SupportChatRoomsController(
    private val onSupportChatsClickAction: () -> Unit
) : BindableItemController<ChatRoomWrapper, SupportChatRoomsController.Holder>() {

    /**
     * Items with the same room id count as the same row.
     */
    override fun getItemId(item: ChatRoomWrapper): String = item.chatRoom.roomId

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    override fun viewType(): Int = TYPE_SUPPORT_CHATS

    inner class Holder(parent: ViewGroup) : BindableViewHolder<ChatRoomWrapper>(parent, R.layout.item_support_chat_rooms) {

        /**
         * Any other wrapper kind is ignored. Unlike the other holders, this one stores no room id.
         */
        override fun bind(item: ChatRoomWrapper) {
            if (item is ChatRoomWrapper.SupportChatRooms) {
                (itemView as SupportChatRoomsView).run {
                    populate(item)
                    setOnClickListener { onSupportChatsClickAction() }
                }
            }
        }
    }

}
