package com.prilebex.skylex_app.features.sharing.controller

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.view.SelectableChatView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

/**
 * A chat to share into, in the sharing grid; a tap toggles it by its room id, the id that
 * SharingState.toggleChat matches.
 */
class SelectableChatsController(
    private val onChatClick: (chatId: String) -> Unit
) : BindableItemController<SelectableData<ChatRoomWrapper>, SelectableChatsController.Holder>() {

    override fun getItemId(item: SelectableData<ChatRoomWrapper>): String = item.data.chatRoom.roomId

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<SelectableData<ChatRoomWrapper>>(
        // The cell view inflates its own content (view_selectable_chat).
        SelectableChatView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    ) {

        override fun bind(data: SelectableData<ChatRoomWrapper>) {
            (itemView as SelectableChatView).run {
                populate(data)
                setOnClickListener { onChatClick(data.data.chatRoom.roomId) }
            }
        }
    }
}
