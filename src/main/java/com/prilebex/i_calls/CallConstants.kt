/*
 * Names the string keys under which call values are passed: room ids, the from and to users, the
 * avatar path and the caller name.
 */
package com.prilebex.i_calls

object CallConstants {
    const val ARG_HEADER_VIDEO_ROOM_ID = "chat_room_uid"
    const val ARG_HEADER_ROOM_ID = "roomId"
    const val ARG_HEADER_FROM_USER = "from"
    const val ARG_HEADER_TO_USER = "to"
    const val ARG_HEADER_AVATAR_PATH = "avatarPath"
    const val ARG_HEADER_CALLER_NAME = "callerName"
}
