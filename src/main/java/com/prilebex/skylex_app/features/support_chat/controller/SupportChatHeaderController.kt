/*
 * Provides the support chat header as a list item with no data: it inflates the header layout and
 * sends taps on its avatar image to the callback given at construction.
 */
package com.prilebex.skylex_app.features.support_chat.controller

import android.view.ViewGroup
import android.widget.ImageView

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.view.SupportChatHeaderView

import ru.surfstudio.android.easyadapter.controller.NoDataItemController
import ru.surfstudio.android.easyadapter.holder.BaseViewHolder
import ru.surfstudio.android.easyadapter.item.NoDataItem

class SupportChatHeaderController(
    private val onAvatarClickAction: () -> Unit
) : NoDataItemController<SupportChatHeaderController.EmptyHolder>() {

    override fun createViewHolder(parent: ViewGroup): EmptyHolder = EmptyHolder(parent)

    /**
     * The cast requires the root of item_support_chat_header to be a SupportChatHeaderView, or it
     * throws ClassCastException; the listener is set again on every bind.
     */
    override fun bind(holder: EmptyHolder, item: NoDataItem<EmptyHolder>) {
        (holder.itemView as SupportChatHeaderView).findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            onAvatarClickAction()
        }
    }

    inner class EmptyHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_support_chat_header)
}
