/*
 * Binds ChatMemberInfo items into ChatMemberView rows for an EasyAdapter list. Each row is keyed
 * by the member's id, and a tap passes that id to the callback given to the controller.
 */
package com.prilebex.skylex_app.features.group_chat_info.controller

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import com.prilebex.skylex_app.view.ChatMemberView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

/**
 * A member of a group chat; a tap hands on the member's id.
 */
class ChatMembersController(
    private val onMemberClick: (memberId: String) -> Unit
) : BindableItemController<ChatMemberInfo, ChatMembersController.Holder>() {

    /**
     * The adapter uses this id to match items across list updates, so two entries with the same
     * member id count as one item.
     */
    override fun getItemId(item: ChatMemberInfo): String = item.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    /**
     * The row view is built in code rather than inflated here; it fills the list's width and takes
     * its height from its content.
     */
    inner class Holder(parent: ViewGroup) : BindableViewHolder<ChatMemberInfo>(
        // The row view inflates its own content (view_chat_member).
        ChatMemberView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    ) {

        override fun bind(data: ChatMemberInfo) {
            (itemView as ChatMemberView).run {
                populate(data)
                // The listener is set again on every bind, so a recycled row reports the member it
                // now shows, not the one it was first bound to.
                setOnClickListener { onMemberClick(data.id) }
            }
        }
    }
}
