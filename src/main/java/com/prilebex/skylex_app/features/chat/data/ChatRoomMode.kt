/*
 * Describes the four ways to open a chat room: by one user id, a room id, a list of user ids, or a
 * ready ChatRoom, each tagged with its chat type.
 */
package com.prilebex.skylex_app.features.chat.data

import android.os.Parcelable
import com.prilebex.domain.chat_room.ChatRoom
import kotlinx.parcelize.Parcelize

/**
 * Each variant overrides chatType in its own constructor, so Parcelize writes it along with the
 * rest.
 */
sealed class ChatRoomMode(open val chatType: ChatType) : Parcelable {

    @Parcelize
    data class FromUserId(override val chatType: ChatType, val userId: String) : ChatRoomMode(chatType)

    @Parcelize
    data class FromRoomId(override val chatType: ChatType, val roomId: String) : ChatRoomMode(chatType)

    @Parcelize
    data class FromUsersIds(override val chatType: ChatType, val usersIds: List<String>) : ChatRoomMode(chatType)

    @Parcelize
    data class FromRoom(override val chatType: ChatType, val room: ChatRoom) : ChatRoomMode(chatType)
}
