package com.prilebex.database.messages

/**
 * Stored inside MessageEntity as one JSON text column through MessageSenderTypeConverter.
 */
data class MessageSenderEntity(
    val id: String,
    val name: String
)
