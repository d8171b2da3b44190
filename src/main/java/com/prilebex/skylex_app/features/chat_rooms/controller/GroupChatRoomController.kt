/*
 * Binds group room rows to the item_group_chat_room layout and passes the room to the click and
 * long-click callbacks. The controller registers under TYPE_GROUP_CHAT_ROOM and identifies items
 * by room id.
 */
package com.prilebex.skylex_app.features.chat_rooms.controller

import android.view.ViewGroup
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsControllerProvider.Companion.TYPE_GROUP_CHAT_ROOM
import com.prilebex.skylex_app.view.GroupChatRoomView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class GroupChatRoomController(
    private val onItemClickAction: (ChatRoom) -> Unit,
    private val onItemLongClickAction: (ChatRoom) -> Unit = {}
) : BindableItemController<ChatRoomWrapper, GroupChatRoomController.Holder>() {

    override fun getItemId(item: ChatRoomWrapper): String = item.chatRoom.roomId

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    override fun viewType(): Int = TYPE_GROUP_CHAT_ROOM

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<ChatRoomWrapper>(parent, R.layout.item_group_chat_room) {

        var roomId: String = ""
            private set

        /**
         * Every wrapper except ChatRoomWithAvatars is bound through its chatRoom alone, so any
         * other subtype routed here would also render as a group row.
         */
        override fun bind(item: ChatRoomWrapper) {
            if (item !is ChatRoomWrapper.ChatRoomWithAvatars) {
                bind(item.chatRoom)
            }
        }

        /**
         * The view is populated from the plain ChatRoom rather than the wrapper, and the stored
         * room id is refreshed each time.
         */
        private fun bind(chatRoom: ChatRoom) {
            roomId = chatRoom.roomId
            (itemView as GroupChatRoomView).run {
                populate(chatRoom)
                setOnClickListener { onItemClickAction(chatRoom) }
                // Returning true consumes the long press so it does not also count as a click.
                setOnLongClickListener {
                    onItemLongClickAction(chatRoom)
                    true
                }
            }
        }
    }

}
