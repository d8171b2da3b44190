/*
 * Defines the Room row for one message, keyed by messageId and roomId together, so the same
 * messageId can exist in several rooms. The roomId index backs the room-filtered queries. The
 * sender, time, attachments and reply fields are stored as JSON text, each through its own
 * field-level converter.
 */
package com.prilebex.database.messages

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters

@Entity(
    tableName = "Massages",
    indices = [Index("roomId")],
    primaryKeys = ["messageId", "roomId"]
)
data class MessageEntity(
    @NonNull
    val roomId: String,
    @NonNull
    val messageId: String,
    @field:TypeConverters(value = [MessageSenderTypeConverter::class])
    val sender: MessageSenderEntity,
    @field:TypeConverters(value = [MessageTimeTypeConverter::class])
    val msgTime: MessageTimeEntity,
    val text: String,
    var isIncoming: Boolean,
    val status: Int,
    val type: Int,
    @field:TypeConverters(value = [MessageAttachmentTypeConverter::class])
    val attachments: List<MessageAttachmentEntity>,
    @field:TypeConverters(value = [ReplyMessageTypeConverter::class])
    val replyMessage: ReplyMessageEntity,
)
