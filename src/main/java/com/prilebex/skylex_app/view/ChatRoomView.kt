package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.messages.MessageType
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.glide.loadRemote

/**
 * A one-to-one chat in the chat list (item_chat_room): the other user's avatar and name, the last
 * message, its time and the unread count. Its children come from the layout.
 */
class ChatRoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    fun populate(item: ChatRoomWrapper.ChatRoomWithAvatars) {
        val chatRoom = item.chatRoom
        findViewById<ImageView>(R.id.iv_avatar).loadRemote(item.recipientAvatar.path) {
            addTransformation(CircleCrop())
            setPlaceholder(R.drawable.ic_avatar_placeholder)
            setErrorImage(R.drawable.ic_avatar_placeholder)
        }
        findViewById<TextView>(R.id.tv_title).text = chatRoom.roomTitle
        findViewById<TextView>(R.id.tv_message).text = chatRoom.lastMessagePreview(context, withSender = false)
        findViewById<TextView>(R.id.tv_date).text =
            DateFormatterExt.formatChatRoomTime(chatRoom.lastMessageTime.milliseconds)
        findViewById<MessagesCountView>(R.id.v_count).showCount(chatRoom.currentUser.unreadMessages)
    }
}

/**
 * The last message as the chat list shows it: its text, or what kind of call it was; in group chats
 * after the sender's name ("You" for the current user).
 */
internal fun ChatRoom.lastMessagePreview(context: Context, withSender: Boolean): String {
    val text = when (lastMessageType) {
        is MessageType.MissedCall -> context.getString(R.string.chat_messages_missed_call)
        is MessageType.DoneCall,
        is MessageType.VideoCall -> context.getString(
            if (lastMsgSenderId == currentUser.id) R.string.chat_messages_done_call_out_short
            else R.string.chat_messages_done_call_in_short
        )
        is MessageType.Default -> lastMessageText
    }
    val sender = when {
        !withSender || text.isEmpty() -> ""
        lastMsgSenderId == currentUser.id -> context.getString(R.string.chat_messages_sender_default)
        else -> lastMsgSenderName
    }
    return if (sender.isEmpty()) text else "$sender: $text"
}

/** The unread count, hidden when there is nothing unread. */
internal fun MessagesCountView.showCount(count: Long) {
    text = count.toString()
    visibility = if (count > 0) View.VISIBLE else View.GONE
}
