package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt

/**
 * The one entry that stands for all support chats in the chat list (item_support_chat_rooms): the
 * support icon from the layout, the last message of the first support room and the unread count of
 * all of them.
 */
class SupportChatRoomsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    fun populate(item: ChatRoomWrapper.SupportChatRooms) {
        val chatRoom = item.chatRoom
        findViewById<TextView>(R.id.tv_title).setText(R.string.chats_support)
        findViewById<TextView>(R.id.tv_message).text = chatRoom.lastMessagePreview(context, withSender = true)
        findViewById<TextView>(R.id.tv_date).text =
            DateFormatterExt.formatChatRoomTime(chatRoom.lastMessageTime.milliseconds)
        findViewById<MessagesCountView>(R.id.v_count).showCount(item.unreadMessagesCount)
    }
}
