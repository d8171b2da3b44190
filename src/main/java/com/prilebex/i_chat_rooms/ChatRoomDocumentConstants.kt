/*
 * Holds the field names used in chat room documents and builds dotted paths into the per-user map
 * stored under USERS.
 */
package com.prilebex.i_chat_rooms

object ChatRoomDocumentConstants {
    const val ROOM_NAME = "room_name"
    const val ROOM_TYPE = "room_type"
    const val ROOM_AVATAR = "room_avatar"
    const val UNREAD_MSG_NUMBER = "unread_msg_nbr"
    const val LAST_MSG = "last_msg"
    const val LAST_MSG_SENDER = "last_msg_sender"
    const val LAST_MSG_TYPE = "last_msg_type"
    const val USER_IDS = "user_ids"
    const val USERS = "users"
    const val LAST_MSG_TIME = "last_msg_epoch"

    /**
     * For user id "u1" this returns "users.u1.unread_msg_nbr", which addresses that user's unread
     * counter inside the nested users map.
     */
    fun userUnreadCountPath(userId: String): String =
        "$USERS.$userId.$UNREAD_MSG_NUMBER"
}
