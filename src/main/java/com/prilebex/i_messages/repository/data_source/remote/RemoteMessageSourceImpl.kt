/*
 * Reads, writes and watches chat messages stored in Firestore under
 * chat_rooms/{roomId}/chat_messages, and wraps each outcome in RequestResult. One-shot loads go
 * through loadMessagesBuilder, which runs a query supplied by the caller on the room's collection
 * and maps each document with MessagesMapper. Saving builds a field map stamped with the server
 * time and maps the stored document back into a Message. The observe methods turn snapshot
 * listeners into Flows, and the map helpers filter each change list. Batch status updates and
 * deletes wrap the Task completion callback in a suspend call.
 */
package com.prilebex.i_messages.repository.data_source.remote

import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.prilebex.base.errors.UnspecifiedError
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.firebase.addAndWaitResult
import com.prilebex.firebase.error.AddToCollectionError
import com.prilebex.firebase.getSnapshot
import com.prilebex.firebase.listenForUpdates
import com.prilebex.i_messages.data.MessagesMapper
import com.prilebex.i_messages.request.AttachmentRequest
import com.prilebex.i_messages.request.LastMessageTimeRequest
import com.prilebex.i_messages.request.SendMessageRequest
import com.prilebex.i_messages.response.ActionType
import com.prilebex.i_messages.response.RemoteMessageData
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Every query goes through database, and mapper turns each document into a Message as seen by the
 * given user in the given room.
 */
internal class RemoteMessageSourceImpl(
    private val database: FirebaseFirestore,
    private val mapper: MessagesMapper,
) : RemoteMessagesSource {

    override suspend fun loadAllMessages(
        chatRoomId: String,
        userId: String,
    ): RequestResult<List<Message>> {
        return loadMessagesBuilder(chatRoomId, userId) {
            // Firestore sorts orderBy ascending by default, so the list runs from the oldest
            // msg_epoch to the newest.
            it.orderBy(
                "msg_epoch"
            ).getSnapshot()
        }
    }

    override suspend fun loadMessagesSince(
        chatRoomId: String,
        lastLocalMessageTime: LastMessageTimeRequest,
        userId: String,
    ): RequestResult<List<Message>> {
        return loadMessagesBuilder(chatRoomId, userId) {
            // The comparison is strictly greater, so a message whose msg_epoch equals the given
            // seconds and nanoseconds is not returned again. Ordering and filtering use the same
            // field, as Firestore needs for an inequality query.
            it.orderBy("msg_epoch").whereGreaterThan(
                "msg_epoch",
                Timestamp(
                    lastLocalMessageTime.seconds,
                    lastLocalMessageTime.nanoseconds
                )
            ).getSnapshot()
        }
    }

    override suspend fun saveMessage(message: SendMessageRequest): RequestResult<Message> {

        // Attachments are stored in their request form, the same conversion that
        // markMessageUploaded uses.
        val attachments = message.attachments.map {
            AttachmentRequest.fromMessageAttachment(it)
        }
        // msg_epoch is filled in by the server when the write is applied, not by the device clock,
        // and the load and observe queries sort and filter on it.
        val messagePayload = hashMapOf<String, Any>(
            "msg_epoch" to FieldValue.serverTimestamp(),
            "msg_text" to message.message,
            "sender_name" to message.sender.name,
            "sender_id" to message.sender.id,
            "status" to message.status.toValue(),
            "type" to message.type.toValue(),

        )

        // A message without attachments has no attachments field at all, not an empty list.
        if(attachments.isNotEmpty()) {
            messagePayload["attachments"] = attachments
        }

        // The reply is stored as a nested map only when there is one.
        message.replyMessage?.let {
            messagePayload["reply_message"] = hashMapOf(
                "message_id" to it.messageId,
                "sender_id" to it.senderId,
                "sender_name" to it.senderName,
                "text" to it.text
            )
        }

        return when(val result = getMessagesCollection(message.roomId).addAndWaitResult(messagePayload)) {
            is RequestResult.Success -> {
                // A success that carries no document data is still reported as
                // AddToCollectionError. The stored document is mapped with currentUserId, so it is
                // seen from the sender's side.
                result.data?.let { data ->
                    RequestResult.Success(
                        mapper.snapshotToInfo(data, message.roomId, message.currentUserId)
                    )
                } ?: RequestResult.Error(AddToCollectionError())
            }
            is RequestResult.Error -> {
                RequestResult.Error(result.error)
            }
        }
    }

    override suspend fun observeMessages(
        roomId: String,
        userId: String,
        lastMessageTime: LastMessageTimeRequest,
    ): Flow<RequestResult<List<RemoteMessageData>>> {
        // The listener only sees messages strictly later than lastMessageTime. Each snapshot goes
        // through mapAllMessages, so added, modified and removed changes all reach the collector.
        return getMessagesCollection(roomId)
            .whereGreaterThan(
                "msg_epoch",
                Timestamp(
                    lastMessageTime.seconds,
                    lastMessageTime.nanoseconds
                )
            )
            .listenForUpdates().map {
                // Listener errors are passed on with their original error, so the Flow keeps its
                // element type.
                when(it) {
                    is RequestResult.Error -> RequestResult.Error(it.error)
                    is RequestResult.Success -> {
                        mapAllMessages(it.data, roomId, userId)
                    }
                }
            }

    }

    override suspend fun observeUpdatedMessages(
        roomId: String,
        userId: String,
    ): Flow<RequestResult<List<RemoteMessageData>>> {
        // There is no time filter here: the whole room's collection is watched. Only MODIFIED
        // changes survive mapUpdatedMessaged. Firestore reports existing documents as ADDED in the
        // first snapshot, so that first emission carries none of them.
        return getMessagesCollection(roomId)
            .listenForUpdates().map {
                when(it) {
                    is RequestResult.Error -> RequestResult.Error(it.error)
                    is RequestResult.Success -> {
                        mapUpdatedMessaged(it.data, roomId, userId)
                    }
                }
            }
    }

    override suspend fun observeDeletedMessages(
        roomId: String,
        userId: String,
    ): Flow<RequestResult<List<RemoteMessageData>>> {
        // This watches the whole collection too, but keeps only REMOVED changes.
        return getMessagesCollection(roomId)
            .listenForUpdates().map {
                when(it) {
                    is RequestResult.Error -> RequestResult.Error(it.error)
                    is RequestResult.Success -> {
                        mapDeletedMessaged(it.data, roomId, userId)
                    }
                }
            }
    }

    override suspend fun markMessagesRead(
        roomId: String,
        messagesIds: List<String>,
    ): RequestResult<Unit> {
        return suspendCoroutine { continuation ->
            try {
                // All ids go into one batch, so the commit is atomic: either every listed message
                // becomes Read or none does. Firestore rejects an update to a missing document,
                // and one bad id fails the whole commit.
                val batch = database.batch()
                val messagesCollectionRef = getMessagesCollection(roomId)
                messagesIds.forEach { messageId ->
                    batch.update(
                        messagesCollectionRef.document(messageId),
                        "status",
                        MessageStatus.Read.toValue()
                    )
                }
                batch.commit().addOnCompleteListener {
                    // The continuation is resumed once, either here when the commit finishes or in
                    // the catch block if building the batch throws first.
                    continuation.resume(
                        if(it.isSuccessful) {
                            RequestResult.Success(Unit)
                        }else {
                            // A failed Task may carry no exception, so UnspecifiedError stands in
                            // for it.
                            RequestResult.Error(it.exception ?: UnspecifiedError())
                        }
                    )
                }
            }catch (e: Exception) {
                continuation.resume(RequestResult.Error(e))
            }
        }
    }

    override suspend fun removeMessages(
        roomId: String,
        ids: List<String>,
    ): RequestResult<Unit> {
       return suspendCoroutine { continuation ->
            try {
                val batch = database.batch()
                val messagesCollectionRef = getMessagesCollection(roomId)
                // A delete of a document that does not exist is not an error in Firestore, so
                // unknown ids do not fail the batch.
                ids.forEach { messageId ->
                    batch.delete(messagesCollectionRef.document(messageId))
                }
                batch.commit().addOnCompleteListener {
                    continuation.resume(
                        if(it.isSuccessful) {
                            RequestResult.Success(Unit)
                        }else {
                            RequestResult.Error(it.exception ?: UnspecifiedError())
                        }
                    )
                }
            }catch (e: Exception) {
                continuation.resume(RequestResult.Error(e))
            }
        }
    }

    override suspend fun markMessageUploaded(
        roomId: String,
        messageId: String,
        attachments: List<MessageAttachment>,
    ): RequestResult<Unit> {
        return suspendCoroutine { continuation ->
            try {
                val batch = database.batch()
                val messagesCollectionRef = getMessagesCollection(roomId)
                // Status and attachments change in one update, so a reader never sees Sent with
                // the old attachment list. The given list replaces the stored one entirely.
                batch.update(
                    messagesCollectionRef.document(messageId),
                    hashMapOf(
                        "status" to MessageStatus.Sent.toValue(),
                        "attachments" to attachments.map { AttachmentRequest.fromMessageAttachment(it) }
                    )
                )
                batch.commit().addOnCompleteListener {
                    continuation.resume(
                        if(it.isSuccessful) {
                            RequestResult.Success(Unit)
                        }else {
                            RequestResult.Error(it.exception ?: UnspecifiedError())
                        }
                    )
                }
            }catch (e: Exception) {
                continuation.resume(RequestResult.Error(e))
            }
        }
    }
    /**
     * This reads documentChanges, not documents, so each emission holds only what changed since
     * the listener's previous snapshot, each tagged with its ActionType.
     */
    internal fun mapAllMessages(snapshot: QuerySnapshot, roomId: String, userId: String): RequestResult<List<RemoteMessageData>> {
        return RequestResult.Success(snapshot
            .documentChanges
            .map {
                RemoteMessageData(
                    message = mapper.snapshotToInfo(it.document, roomId, userId),
                    actionType = ActionType.fromDocumentType(it.type),
                )
            }
            // skip incoming messages that are still uploading
            .filter { !it.message.isIncoming || it.message.status !is MessageStatus.Uploading }
        )
    }

    internal fun mapDeletedMessaged(snapshot: QuerySnapshot, roomId: String, userId: String): RequestResult<List<RemoteMessageData>> {
        // Filtering on the change type before mapping means only removed documents are passed to
        // the mapper.
        return RequestResult.Success(snapshot
            .documentChanges
            .filter { it.type == DocumentChange.Type.REMOVED }
            .map {
                RemoteMessageData(
                    message = mapper.snapshotToInfo(it.document, roomId, userId),
                    actionType = ActionType.fromDocumentType(it.type),
                )
            }
            // skip incoming messages that are still uploading
            .filter { !it.message.isIncoming || it.message.status !is MessageStatus.Uploading }
        )
    }

    internal fun mapUpdatedMessaged(snapshot: QuerySnapshot, roomId: String, userId: String): RequestResult<List<RemoteMessageData>> {
        // Only MODIFIED changes are kept, for example a status changing to Read or Sent.
        return RequestResult.Success(snapshot
            .documentChanges
            .filter { it.type == DocumentChange.Type.MODIFIED }
            .map {
                RemoteMessageData(
                    message = mapper.snapshotToInfo(it.document, roomId, userId),
                    actionType = ActionType.fromDocumentType(it.type),
                )
            }
            // skip incoming messages that are still uploading
            .filter { !it.message.isIncoming || it.message.status !is MessageStatus.Uploading }
        )
    }

    private suspend fun loadMessagesBuilder(
        chatRoomId: String,
        userId: String,
        snapshotBuilder: suspend (CollectionReference) -> RequestResult<QuerySnapshot>
    ): RequestResult<List<Message>> {

        val messageCollection = getMessagesCollection(chatRoomId)

        // snapshotBuilder is given the room's collection and decides the query. Its result is
        // mapped here, so every load shares the same mapping and error handling.
        return when(val result = snapshotBuilder(messageCollection)) {
            is RequestResult.Success -> {
                // A success with no snapshot or no documents gives an empty list, not an error.
                RequestResult.Success(result.data?.documents?.map { document ->
                    mapper.snapshotToInfo(document, chatRoomId, userId)
                }?: emptyList())
            }
            is RequestResult.Error -> {
                RequestResult.Error(result.error)
            }
        }
    }

    private fun getMessagesCollection(chatRoomId: String): CollectionReference {
        // Every method builds its path here, so all reads and writes stay inside the one room's
        // chat_messages subcollection.
        return database.collection("chat_rooms")
            .document(chatRoomId)
            .collection("chat_messages")
    }


}
