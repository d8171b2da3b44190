@file:JvmName("ChatRoomKt")

package com.prilebex.domain.chat_room

const val CHAT_ROOM_TYPE_DEFAULT = 0

const val CHAT_ROOM_TYPE_SUPPORT = 1

const val CHAT_ROOM_TYPE_GROUP = 2

const val CHAT_ROOM_TYPE_CHANNEL = 3

// Picks a stable color for a user by summing weighted char codes of the id.
fun generateColorResByUserId(userId: String, nameColors: IntArray) =
    nameColors[(userId.map(Char::code).map { it * 43 }.sum()) % nameColors.size]
