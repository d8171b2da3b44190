/*
 * Reply details for a message; the no-argument constructor sets every field empty.
 */
package com.prilebex.database.messages

data class ReplyMessageEntity(
    val messageId: String,
    val senderId: String,
    val senderName: String,
    val text: String
) {
    constructor() : this("", "", "","")
}
