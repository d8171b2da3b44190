package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.glide.loadRemote

/**
 * A group (or support) chat in the chat list (item_group_chat_room): the room's avatar and name,
 * the last message with its sender, its time and the unread count. Its children come from the layout.
 */
class GroupChatRoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    fun populate(chatRoom: ChatRoom) {
        findViewById<ImageView>(R.id.iv_avatar).loadRemote(chatRoom.roomAvatar) {
            addTransformation(CircleCrop())
            setPlaceholder(R.drawable.ic_group_placeholder)
            setErrorImage(R.drawable.ic_group_placeholder)
        }
        findViewById<TextView>(R.id.tv_title).text = chatRoom.roomName.ifBlank { chatRoom.roomTitle }
        findViewById<TextView>(R.id.tv_message).text = chatRoom.lastMessagePreview(context, withSender = true)
        findViewById<TextView>(R.id.tv_date).text =
            DateFormatterExt.formatChatRoomTime(chatRoom.lastMessageTime.milliseconds)
        findViewById<MessagesCountView>(R.id.v_count).showCount(chatRoom.currentUser.unreadMessages)
    }
}
