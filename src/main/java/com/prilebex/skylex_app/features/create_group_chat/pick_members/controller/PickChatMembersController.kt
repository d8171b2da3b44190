package com.prilebex.skylex_app.features.create_group_chat.pick_members.controller

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import com.prilebex.skylex_app.view.NewChatMemberView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

/**
 * A contact that can be picked for a new group chat, with its picked mark. Without a click action
 * (the chat info screen) the rows only show the members.
 */
class PickChatMembersController(
    private val onMemberClick: (userId: String) -> Unit = {}
) : BindableItemController<SelectableData<ChatMemberInfo>, PickChatMembersController.Holder>() {

    override fun getItemId(item: SelectableData<ChatMemberInfo>): String = item.data.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<SelectableData<ChatMemberInfo>>(
        // The row view inflates its own content (view_new_chat_member).
        NewChatMemberView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    ) {

        override fun bind(data: SelectableData<ChatMemberInfo>) {
            (itemView as NewChatMemberView).run {
                populate(data)
                setOnClickListener { onMemberClick(data.data.id) }
            }
        }
    }
}
