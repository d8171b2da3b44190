/*
 * A horizontal, vertically centered row that shows one selectable chat member as a selection icon,
 * a circular remote avatar and a name. The layout is inflated into this LinearLayout once in init,
 * and populate is then called with each item to refresh those three child views.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import kotlinx.android.synthetic.main.view_new_chat_member.view.*

class NewChatMemberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_new_chat_member, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // All three views are set on each call, so reusing the row for another item replaces the icon,
    // the avatar and the name.
    fun populate(item: SelectableData<ChatMemberInfo>) {
        iv_select.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (item.isSelected) R.drawable.ic_selected else R.drawable.ic_unselected
            )
        )

        val chatMember = item.data

        iv_avatar.loadRemote(chatMember.avatar.path) {
            // CircleCrop crops the loaded image to a circle, and the same avatar drawable is shown
            // while loading and when loading fails.
            addTransformation(CircleCrop())
            placeholder = R.drawable.ic_avatar_placeholder
            errorImage = R.drawable.ic_avatar_placeholder
        }

        tv_name.text = chatMember.name
    }
}
