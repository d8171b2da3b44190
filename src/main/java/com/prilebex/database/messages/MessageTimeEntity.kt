/*
 * Message time as seconds, nanoseconds and milliseconds, stored in its row as JSON.
 */
package com.prilebex.database.messages

data class MessageTimeEntity(
    val seconds: Long,
    val nanoSeconds: Int,
    val milliseconds: Long
)
