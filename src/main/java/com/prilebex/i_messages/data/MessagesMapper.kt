package com.prilebex.i_messages.data

import com.google.firebase.firestore.DocumentSnapshot
import com.prilebex.database.messages.MessageAttachmentEntity
import com.prilebex.database.messages.MessageEntity
import com.prilebex.database.messages.MessageSenderEntity
import com.prilebex.database.messages.MessageTimeEntity
import com.prilebex.database.messages.ReplyMessageEntity
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.firebase.takeInt
import com.prilebex.firebase.takeString
import com.prilebex.firebase.takeTimestamp

class MessagesMapper {
    /**
     * Transforms a Firebase [DocumentSnapshot] into a [Message] instance.
     *
     * This function maps raw Firebase document data to the application's domain model,
     * including any nested objects like sender, attachments, and reply messages.
     *
     * @param snapshot The Firebase document snapshot containing the raw message data
     * @param roomId The unique identifier of the chat room containing this message
     * @param currentUserId The ID of the currently logged-in user, used to determine
     *                      if the message is incoming or outgoing
     * @return A domain model [Message] with all properties properly mapped
     */
    fun snapshotToInfo(
        snapshot: DocumentSnapshot,
        roomId: String,
        currentUserId: String
    ): Message {
        // Any sender id other than the current user's counts as incoming.
        val isIncoming = snapshot.takeString("sender_id") != currentUserId
        // When absent, status falls back to 1 and type to 0 before fromValue maps them.
        return Message(
            id = snapshot.id,
            roomId = roomId,
            sender = MessageSender(
                id = snapshot.takeString("sender_id"),
                name = snapshot.takeString("sender_name")
            ),
            msgTime = snapshot.takeTimestamp("msg_epoch").let {
                // Only seconds and nanoseconds are copied here; infoToEntity later reads
                // milliseconds from the resulting MessageTime.
                MessageTime(
                    seconds = it.seconds,
                    nanoSeconds = it.nanoseconds
                )
            },
            text = snapshot.takeString("msg_text"),
            status = MessageStatus.fromValue(snapshot.takeInt("status", 1)),
            type = MessageType.fromValue(snapshot.takeInt("type", 0)),
            isIncoming = isIncoming,
            attachments = parseRemoteMessageAttachments(snapshot, isIncoming),
            replyMessage = parseRemoteMessageReply(snapshot)
        )
    }

    /**
     * Converts a [MessageEntity] to its domain model representation.
     *
     * The message entity from the database contains related entities that are transformed into
     * their domain equivalents including attachments and reply message data.
     */
    fun entityToInfo(entity: MessageEntity): Message {
        // A stored message always yields a ReplyMessage, even when all its fields are empty.
        return Message(
            id = entity.messageId,
            roomId = entity.roomId,
            sender = MessageSender(id = entity.sender.id, name = entity.sender.name),
            msgTime = MessageTime(seconds = entity.msgTime.seconds, nanoSeconds = entity.msgTime.nanoSeconds),
            text = entity.text,
            isIncoming = entity.isIncoming,
            status = MessageStatus.fromValue(entity.status),
            type = MessageType.fromValue(entity.type),
            attachments = entity.attachments.map {
                // The stored MIME string and duration are turned back into a type, the reverse of
                // what infoToEntity writes.
                MessageAttachment(
                    name = it.name,
                    size = it.size,
                    type = AttachmentType.fromString(it.type, it.duration),
                    remotePath = it.remotePath,
                    localPath = it.localPath
                )
            },
            replyMessage = ReplyMessage(
                messageId = entity.replyMessage.messageId,
                senderId = entity.replyMessage.senderId,
                senderName = entity.replyMessage.senderName,
                text = entity.replyMessage.text,
            )
        )
    }

    /**
     * Creates a database entity representation from a domain [Message] object.
     *
     * This function prepares the message data for persistence in the local database,
     * converting all nested structures appropriately.
     *
     * @param info The domain model message to be converted to an entity
     * @return A [MessageEntity] ready for database storage with all properties mapped
     */
    fun infoToEntity(info: Message): MessageEntity {
        return MessageEntity(
            roomId = info.roomId,
            messageId = info.id,
            sender = MessageSenderEntity(id = info.sender.id, name = info.sender.name),
            msgTime = MessageTimeEntity(
                seconds = info.msgTime.seconds,
                nanoSeconds = info.msgTime.nanoSeconds,
                milliseconds = info.msgTime.milliseconds
            ),
            text = info.text,
            isIncoming = info.isIncoming,
            status = info.status.toValue(),
            type = info.type.toValue(),
            attachments = info.attachments.map {
                // Non-audio attachments store a duration of 0, so every row has a value that
                // fromString can read back.
                MessageAttachmentEntity(
                    name = it.name,
                    size = it.size,
                    type = it.type.mimeType,
                    remotePath = it.remotePath,
                    localPath = it.localPath,
                    duration = (it.type as? AttachmentType.AudioType)?.duration ?: 0L
                )
            },
            replyMessage = ReplyMessageEntity(
                messageId = info.replyMessage.messageId,
                senderId = info.replyMessage.senderId,
                senderName = info.replyMessage.senderName,
                text = info.replyMessage.text,
            )
        )
    }

    /**
     * Extracts attachment information from a Firebase document snapshot.
     *
     * This helper method parses the "attachments" array from a Firebase document,
     * converting each attachment entry into a domain [MessageAttachment] object.
     *
     * @param snapshot The Firebase document snapshot potentially containing attachments
     * @param isIncoming Whether the message was sent by another user; incoming attachments
     *                   get an empty local path
     * @return A list of [MessageAttachment] objects, empty if no attachments exist or parsing fails
     */
    private fun parseRemoteMessageAttachments(
        snapshot: DocumentSnapshot,
        isIncoming: Boolean
    ): List<MessageAttachment> =
        if (!snapshot.contains("attachments")) {
            // A document without the field has no attachments rather than a parse failure.
            emptyList()
        } else {
            // The generic cast is unchecked, so an entry that is not a HashMap only fails inside
            // map and throws into the catch below.
            try {
                (snapshot["attachments"] as ArrayList<HashMap<*, *>>).map {
                    // Firestore hands back whole numbers as Long, so size or duration stored as
                    // any other type reads as 0. Missing strings become "".
                    MessageAttachment(
                        name = it["name"] as? String ?: "",
                        size = it["size"] as? Long ?: 0,
                        type = AttachmentType.fromString(
                            type = it["mimeType"] as? String ?: "",
                            duration = it["duration"] as? Long ?: 0
                        ),
                        remotePath = it["path"] as? String ?: "",
                        localPath = it["path"] as? String ?: ""
                    )
                }.map {
                    // Incoming attachments get an empty local path, while outgoing ones keep the
                    // remote path as local as well.
                    if (isIncoming) it.copy(localPath = "") else it
                }
            } catch (_: Exception) {
                // One bad entry drops every attachment on the message, not just that entry.
                emptyList()
            }
        }

    /**
     * Extracts reply message information from a Firebase document snapshot.
     *
     * This helper method parses the "reply_message" field from a Firebase document,
     * converting it into a domain [ReplyMessage] object if present.
     *
     * @param snapshot The Firebase document snapshot potentially containing reply data
     * @return A [ReplyMessage] object with mapped properties or a default instance if not present or parsing fails
     */
    private fun parseRemoteMessageReply(
        snapshot: DocumentSnapshot
    ): ReplyMessage =
        if (!snapshot.contains("reply_message")) {
            // A message without a reply gets a default ReplyMessage instead of null, so the entity
            // mapping can always read its fields.
            ReplyMessage()
        } else {
            // A null or non-map value fails the cast and lands in the catch, giving the same
            // default as an absent field.
            try {
                (snapshot["reply_message"] as HashMap<*, *>).run {
                    // Each missing or non-string key becomes "", so a partly filled reply still
                    // maps.
                    ReplyMessage(
                        messageId = this["message_id"] as? String ?: "",
                        senderId = this["sender_id"] as? String ?: "",
                        senderName = this["sender_name"] as? String ?: "",
                        text = this["text"] as? String ?: "",
                    )
                }
            } catch (_: Exception) {
                ReplyMessage()
            }
        }
}
