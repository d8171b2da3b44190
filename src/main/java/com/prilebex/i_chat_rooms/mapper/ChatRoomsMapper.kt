/*
 * Converts chat rooms between three shapes: a Firestore document snapshot, the domain ChatRoom and
 * the stored ChatRoomEntity. snapshotToInfo reads the document's fields and its users map, and
 * picks the given user's entry as currentUser. infoToEntity and entityToInfo copy the domain model
 * to and from the entity field by field, turning message and room types into stored values with
 * toValue and back with fromValue. Users read from a snapshot always get an empty name and
 * fcmToken.
 */
package com.prilebex.i_chat_rooms.mapper

import com.google.firebase.firestore.DocumentSnapshot
import com.prilebex.database.chat_room.ChatRoomEntity
import com.prilebex.database.chat_room.ChatRoomUserEntity
import com.prilebex.database.messages.MessageTimeEntity
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.firebase.take
import com.prilebex.firebase.takeInt
import com.prilebex.firebase.takeString
import com.prilebex.firebase.takeTimestamp
import com.prilebex.i_analytics.AnalyticsInteractor

class ChatRoomsMapper(
    private val analyticsInteractor: AnalyticsInteractor
) {

    /**
     * The result depends on currentUserId: the same snapshot gives a different currentUser, and so
     * a different unread count, for each viewer.
     */
    fun snapshotToInfo(snapshot: DocumentSnapshot, currentUserId: String): ChatRoom {
        // The lambda logs whatever takeTimestamp hands it together with the room id and viewer id,
        // so a last_msg_epoch problem can be traced to one room.
        val timestamp = snapshot.takeTimestamp("last_msg_epoch") {
            analyticsInteractor.trackErrorLog(
                "roomId = ${snapshot.id}\n" +
                        "currentUserId = $currentUserId\n" +
                        "$it"
            )
        }
        // 0 is the default passed for both type fields, and fromValue below maps that number to a
        // MessageType or RoomType.
        val messageType = snapshot.takeInt("last_msg_type", 0)
        val roomType = snapshot.takeInt("room_type", 0)

        // Falls back to an empty user entry when the current user is not listed in the room
        val currentUser = chatRoomSnapshotToUsersInfo(snapshot)
            .firstOrNull { it.id == currentUserId }
            ?: ChatRoomUser(
                id = currentUserId,
                unreadMessages = 0L,
                name = "",
                fcmToken = ""
            )

        return ChatRoom(
            roomId = snapshot.id,
            lastMessageTime = with(timestamp) {
                // Only seconds and nanoseconds are taken from the Firestore Timestamp.
                MessageTime(
                    seconds = this.seconds,
                    nanoSeconds = this.nanoseconds
                )
            },
            lastMessageText = snapshot.takeString("last_msg"),
            users = chatRoomSnapshotToUsersInfo(snapshot),
            currentUser = currentUser,
            lastMessageType = MessageType.fromValue(messageType),
            type = RoomType.fromValue(roomType),
            lastMsgSenderId = snapshot.takeString("last_msg_sender"),
            roomName = snapshot.takeString("room_name"),
            roomAvatar = snapshot.takeString("room_avatar")
        )
    }

    /**
     * Copies the user list and the separately held currentUser too, so the entity can be turned
     * back into a room without the snapshot.
     */
    fun infoToEntity(info: ChatRoom): ChatRoomEntity {
        return with(info) {
            ChatRoomEntity(
                roomId = this.roomId,
                lastMessageTime = MessageTimeEntity(
                    seconds = this.lastMessageTime.seconds,
                    nanoSeconds = this.lastMessageTime.nanoSeconds,
                    milliseconds = this.lastMessageTime.milliseconds
                ),
                lastMessageType = this.lastMessageType.toValue(),
                lastMessageText = this.lastMessageText,
                users = this.users.map { chatRoomInfoUserToEntityInfo(it) },
                currentUser = chatRoomInfoUserToEntityInfo(this.currentUser),
                type = this.type.toValue(),
                lastMsgSenderId = this.lastMsgSenderId,
                roomName = this.roomName,
                roomAvatar = this.roomAvatar,
            )
        }
    }

    /**
     * Mirrors infoToEntity, except that the entity's stored milliseconds are not read; MessageTime
     * is rebuilt from seconds and nanoSeconds alone.
     */
    fun entityToInfo(entity: ChatRoomEntity): ChatRoom {
        return with(entity) {
            ChatRoom(
                roomId = this.roomId,
                lastMessageTime = MessageTime(
                    seconds = this.lastMessageTime.seconds,
                    nanoSeconds = this.lastMessageTime.nanoSeconds
                ),
                lastMessageText = this.lastMessageText,
                users = this.users.map { chatRoomEntityUserToInfo(it) },
                currentUser = chatRoomEntityUserToInfo(this.currentUser),
                lastMessageType = MessageType.fromValue(this.lastMessageType),
                type = RoomType.fromValue(this.type),
                lastMsgSenderId = this.lastMsgSenderId,
                roomName = this.roomName,
                roomAvatar = this.roomAvatar,
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun chatRoomSnapshotToUsersInfo(snapshot: DocumentSnapshot): List<ChatRoomUser> {
        // The users field is a map keyed by user id, and each value must itself be a map.
        // unread_msg_nbr is used only when it is a Long, which is how Firestore returns integers,
        // so a missing or differently typed count becomes 0.
        return snapshot.take("users", emptyMap<String, Any>())
            .map { entry ->
                ChatRoomUser(
                    id = entry.key,
                    unreadMessages = (entry.value as Map<String, Any?>)["unread_msg_nbr"] as? Long ?: 0L,
                    name = "",
                    fcmToken = ""
                )
            }
    }

    /**
     * Field-for-field copy that matches chatRoomEntityUserToInfo, so a user comes back unchanged
     * after a round trip.
     */
    private fun chatRoomInfoUserToEntityInfo(user: ChatRoomUser): ChatRoomUserEntity {
        return ChatRoomUserEntity(
            id = user.id,
            unreadMessages = user.unreadMessages,
            name = user.name,
            fcmToken = user.fcmToken
        )
    }

    private fun chatRoomEntityUserToInfo(user: ChatRoomUserEntity): ChatRoomUser {
        return ChatRoomUser(
            id = user.id,
            unreadMessages = user.unreadMessages,
            name = user.name,
            fcmToken = user.fcmToken
        )
    }

}
