package com.prilebex.i_messages.request

import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.ReplyMessage

/***
 * SendMessageRequest
 *
 * A data class to represent a message to send.
 *
 * @param roomId the id of the room where the message is sent
 * @param message the message to send
 * @param sender the sender of the message
 * @param currentUserId the id of the current user
 * @param status the status of the message
 * @param type the type of the message
 * @param attachments the attachments of the message
 * @param replyMessage the reply message to send
 */
data class SendMessageRequest(
    val roomId : String,
    val message : String,
    val sender : MessageSender,
    val currentUserId : String,
    val status : MessageStatus,
    val type : MessageType,
    val attachments: List<MessageAttachment> = listOf(),
    val replyMessage : ReplyMessage? = null,
)
