/*
 * Shows one chat member as a horizontal row of a circular avatar and a name; populate fills both
 * views from a ChatMemberInfo and can be called again to rebind the row.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo

class ChatMemberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_member, this, true)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun populate(item: ChatMemberInfo) {
        // The same placeholder drawable is used while the avatar loads and when the load fails, so
        // the row never shows an empty image slot.
        findViewById<ImageView>(R.id.iv_avatar).loadRemote(
            item.avatar.path,
        ) {
            addTransformation(CircleCrop())
            setPlaceholder(R.drawable.ic_avatar_placeholder)
            setErrorImage(R.drawable.ic_avatar_placeholder)
        }
        findViewById<TextView>(R.id.tv_name).text = item.name
    }
}
