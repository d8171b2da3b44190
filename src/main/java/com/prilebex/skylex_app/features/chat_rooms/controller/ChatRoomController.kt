/*
 * Binds ChatRoomWithAvatars items to the item_chat_room layout and wires click and long click to
 * the given callbacks with the item's room. The controller registers under TYPE_CHAT_ROOM and
 * identifies items by room id.
 */
package com.prilebex.skylex_app.features.chat_rooms.controller

import android.view.ViewGroup
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsControllerProvider.Companion.TYPE_CHAT_ROOM
import com.prilebex.skylex_app.view.ChatRoomView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class ChatRoomController(
    private val onItemClickAction: (ChatRoom) -> Unit,
    private val onItemLongClickAction: (ChatRoom) -> Unit = {}
) : BindableItemController<ChatRoomWrapper, ChatRoomController.Holder>() {

    // Items with the same room id count as the same row across list updates.
    override fun getItemId(item: ChatRoomWrapper): String = item.chatRoom.roomId

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    override fun viewType(): Int = TYPE_CHAT_ROOM

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<ChatRoomWrapper>(parent, R.layout.item_chat_room) {

        /**
         * Empty until the first bind and refreshed on each one; it can only be written inside the
         * holder.
         */
        var roomId: String = ""
            private set

        /**
         * Other wrapper kinds leave the holder untouched, keeping its previous content and
         * listeners.
         */
        override fun bind(item: ChatRoomWrapper) {
            if (item is ChatRoomWrapper.ChatRoomWithAvatars) {
                bind(item)
            }
        }

        private fun bind(item: ChatRoomWrapper.ChatRoomWithAvatars) {
            roomId = item.chatRoom.roomId
            (itemView as ChatRoomView).run {
                populate(item)
                setOnClickListener { onItemClickAction(item.chatRoom) }
                // Returning true consumes the long press so it does not also count as a click.
                setOnLongClickListener {
                    onItemLongClickAction(item.chatRoom)
                    true
                }
            }
        }
    }

}
