/*
 * Turns attorney search results into list rows for the easy-adapter. The controller creates one
 * Holder per row, and each bind fills the name, avatar and chat icon from a single
 * AttorneySearchResultInfo. Taps on the row and on the chat icon are passed to the two callbacks
 * supplied by the owner.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result.controller

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.glide.loadAvatar
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class AttorneySearchController(
    private val onItemClicked: (AttorneySearchResultInfo) -> Unit,
    private val onStartChatClicked: (UserInfo) -> Unit
) : BindableItemController<AttorneySearchResultInfo, AttorneySearchController.Holder>() {

    /**
     * The row id is the user id, so the adapter's diffing treats two results for the same user as
     * the same row.
     */
    override fun getItemId(item: AttorneySearchResultInfo): String = item.userInfo.id

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<AttorneySearchResultInfo>(parent,
        R.layout.item_search_attorney_result
    ) {
        override fun bind(item: AttorneySearchResultInfo) {
            itemView.findViewById<TextView>(R.id.tv_name).apply {
                text = context.getString(R.string.search_result_full_name,
                    item.userInfo.firstName,
                    item.userInfo.lastName)
            }
            // The same placeholder drawable is shown while the avatar loads and when loading
            // fails.
            itemView.findViewById<ImageView>(R.id.iv_avatar).loadAvatar(item.avatar.path) {
                placeholder = R.drawable.ic_avatar_placeholder
                errorImage = R.drawable.ic_avatar_placeholder
            }
            itemView.findViewById<ImageView>(R.id.iv_chat).apply {
                setOnClickListener { onStartChatClicked(item.userInfo) }
            }
            // The row listener gets the whole result, while the chat icon listener above gets only
            // its userInfo.
            itemView.setOnClickListener { onItemClicked(item) }
            // No chat button on the user's own profile
            itemView.findViewById<ImageView>(R.id.iv_chat).isVisible = !item.isSelfProfile
        }
    }
}
