package com.prilebex.i_chat_rooms.repository.data_source.remote

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.messages.MessageType
import com.prilebex.firebase.error.CreateChatRoomError
import com.prilebex.firebase.error.UpdateChatRoomError
import com.prilebex.firebase.getSnapshot
import com.prilebex.firebase.listenForUpdates
import com.prilebex.i_chat_rooms.ChatRoomDocumentConstants
import com.prilebex.i_chat_rooms.data.CreateChatRoomRequest
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import com.prilebex.i_chat_rooms.data.UpdateChatRoomRequest
import com.prilebex.i_chat_rooms.mapper.ChatRoomsMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

class RemoteRoomsSourceImpl(
    private val database: FirebaseFirestore,
    private val mapper: ChatRoomsMapper
) : RemoteRoomsSource {

    override suspend
    fun loadChats(currentUserId: String, filter: FilterChatRoomsRequest): Flow<RequestResult<List<ChatRoom>>> {
        val filteredChatRoomsUpdates =
            database.collection("chat_rooms")
                .whereArrayContains("user_ids", currentUserId).listenForUpdates()

        return filteredChatRoomsUpdates.map { requestResult ->
            when (requestResult) {
                is RequestResult.Success -> {
                    val documentList = requestResult.data.documents
                    // The query narrows only by membership; the request filter runs on the client
                    // after mapping.
                    val chatRooms = documentList.map { mapper.snapshotToInfo(it, currentUserId) }.filter {
                        filter.filterRoom(it)
                    }

                    RequestResult.Success(chatRooms)
                }

                is RequestResult.Error -> RequestResult.Error(requestResult.error)
            }
        }
    }

    override suspend fun loadChatById(currentUserId: String, roomId: String): Flow<RequestResult<ChatRoom>> {
        val chatRoomUpdates =
            database.collection("chat_rooms").document(roomId).listenForUpdates()

        return chatRoomUpdates.map { snapshot ->
            RequestResult.Success(mapper.snapshotToInfo(snapshot, currentUserId))
        }
    }

    override suspend fun updateChat(request: UpdateChatRoomRequest): RequestResult<Unit> =
        suspendCancellableCoroutine { continuation ->

            val updatedChatRoomProperties = mutableMapOf<String, Any>()

            request.lastMessageTime?.let {
                updatedChatRoomProperties["last_msg_epoch"] = Timestamp(it.seconds, it.nanoSeconds)
            }
            request.lastMessageText?.let {
                updatedChatRoomProperties["last_msg"] = it
            }
            request.lastMessageType?.let {
                updatedChatRoomProperties["last_msg_type"] = it.toValue()
            }

            // Only other members get their unread count raised, so the sender's own counter is
            // never incremented by their message.
            val recipientUsers = request.users.filter {
                it.id != request.currentUser.id
            }

            // The increment is applied on the server, so concurrent senders add to the count
            // instead of overwriting each other.
            request.unreadCount?.let { unreadCount ->
                recipientUsers.forEach { recipientUser ->
                    updatedChatRoomProperties[ChatRoomDocumentConstants.userUnreadCountPath(recipientUser.id)] =
                        FieldValue.increment(unreadCount.toLong())
                }
            }

            // The dotted path removes only that user's entry inside the users map.
            request.deletedUserId?.let {
                updatedChatRoomProperties["users.$it"] = FieldValue.delete()
            }

            // user_ids is rewritten from request.users on every update, so callers must pass the
            // full member list; any user left out drops out of the whereArrayContains queries.
            updatedChatRoomProperties["user_ids"] = request.users.map {
                it.id
            }

            request.lastMsgSenderId?.let {
                updatedChatRoomProperties["last_msg_sender"] = it
            }

            // Firestore update fails when the document does not exist, which is reported as
            // UpdateChatRoomError.
            database.collection("chat_rooms").document(request.roomId)
                .update(updatedChatRoomProperties)
                .addOnCompleteListener { task ->
                    continuation.resume(
                        if (task.isSuccessful)
                            RequestResult.Success(Unit)
                        else
                            RequestResult.Error(UpdateChatRoomError())
                    )
                }
        }

    override suspend fun updateChatRoomUnreadCount(
        roomId: String,
        unreadCount: Int,
        userId: String
    ): RequestResult<Unit> = suspendCancellableCoroutine { continuation ->
        database.collection("chat_rooms").document(roomId)
            .update(ChatRoomDocumentConstants.userUnreadCountPath(userId), unreadCount)
            .addOnCompleteListener { continuation.resume(RequestResult.Success(Unit)) }
    }

    override suspend fun findChatRoom(request: FindChatRoomRequest): RequestResult<ChatRoom?> {
        val chatRooms = database.collection("chat_rooms")
            .whereArrayContains("user_ids", request.currentUserId)
        return when (val snapshotResult = chatRooms.getSnapshot()) {
            is RequestResult.Error -> RequestResult.Success(null)
            is RequestResult.Success -> {
                val chatRoom = (snapshotResult.data?.documents?.map {
                    mapper.snapshotToInfo(it, request.currentUserId)
                } ?: emptyList()).find {
                    // The first room matching the current user, the recipient ids and the room
                    // type is returned.
                    request.isCurrentUserIdValid(it.currentUser.id)
                            && request.isRecipientUsersIdsValid(it.users.map { user -> user.id })
                            && request.isRoomTypeValid(it.type.toValue())
                }

                RequestResult.Success(chatRoom)
            }
        }
    }

    override suspend fun createChatRoom(request: CreateChatRoomRequest): RequestResult<String> =
        suspendCancellableCoroutine { continuation ->

            val unreadMsgNbr = "unread_msg_nbr"
            val usersMap = hashMapOf<String, Any>()

            request.users.forEach {
                usersMap[it.userId] = hashMapOf(
                    unreadMsgNbr to 0L
                )
            }

            // New rooms start with unread count 0 for every user, including the creator, and take
            // their last message time from the server clock.
            val newChatRoomMap = hashMapOf(
                "last_msg_epoch" to FieldValue.serverTimestamp(),
                "last_msg" to "",
                "user_ids" to request.users.map { it.userId },
                "users" to usersMap,
                "last_msg_type" to MessageType.Default.toValue(),
                "room_type" to request.roomType.toValue(),
                "last_msg_sender" to "",
                "room_name" to request.roomName,
                "room_avatar" to request.roomAvatar
            )

            database.collection("chat_rooms")
                .add(newChatRoomMap)
                .addOnCompleteListener {
                    // A missing or empty id counts as a failure, so Success always carries a
                    // usable room id.
                    if (it.isSuccessful && it.result != null && it.result?.id != "") {
                        continuation.resume(RequestResult.Success(it.result!!.id))
                    } else {
                        continuation.resume(RequestResult.Error(CreateChatRoomError()))
                    }
                }
        }

    override suspend fun getChatRoom(currentUserId: String, roomId: String): RequestResult<ChatRoom> =
        suspendCancellableCoroutine { continuation ->
            try {
                database.collection("chat_rooms")
                    .document(roomId)
                    .get()
                    .addOnCompleteListener { task ->
                        continuation.resume(
                            if (task.isSuccessful && task.result != null)
                                RequestResult.Success(mapper.snapshotToInfo(task.result!!, currentUserId))
                            else
                                RequestResult.Error(task.exception ?: Throwable())
                        )
                    }
            } catch (ex: Throwable) {
                continuation.resume(RequestResult.Error(ex))
            }
        }

    /**
     * If there is no room, nothing is deleted and the result is still Success.
     */
    override suspend fun deleteChatRoomById(currentUserId: String, roomId: String) =
        getChatRoom(currentUserId, roomId).map { chatRoom ->
            chatRoom?.let {
                // Only group rooms with more than two users are kept; the current user just leaves them
                if (it.users.size <= 2 || it.type != RoomType.Group) {
                    deleteDefaultChatRoom(roomId)
                } else {
                    deleteGroupChatRoom(it)
                }
            } ?: RequestResult.Success(Unit)
        }

    /**
     * Listens to the whole collection, because a room this user has left no longer matches a
     * user_ids query.
     */
    override suspend fun observeDeletedRooms(currentUserId: String): Flow<RequestResult<List<ChatRoom>>> =
        database.collection("chat_rooms").listenForUpdates().map { snapshot ->

            when (snapshot) {
                is RequestResult.Error -> RequestResult.Error(snapshot.error)
                is RequestResult.Success -> {
                    // Only documents removed since the previous snapshot are reported. The first
                    // snapshot lists every document as added, so it yields an empty list.
                    val deletedRooms =
                        snapshot.data.documentChanges.filter { it.type == DocumentChange.Type.REMOVED }
                            .map {
                                mapper.snapshotToInfo(it.document, currentUserId)
                            }.filter { room ->
                                room.users.any {
                                    it.id == currentUserId
                                }
                            }

                    return@map RequestResult.Success(deletedRooms)
                }
            }
        }

    /**
     * Firestore delete succeeds even when the document is already gone.
     */
    private suspend fun deleteDefaultChatRoom(roomId: String): RequestResult<Unit> = suspendCoroutine { continuation ->
        try {
            database.collection("chat_rooms").document(roomId)
                .delete()
                .addOnSuccessListener {
                    SkylexLog.log("deleteChatRoomById, success: true")
                    continuation.resume(RequestResult.Success(Unit))
                }
                .addOnFailureListener {
                    SkylexLog.log("deleteChatRoomById, success: false")
                    continuation.resume(RequestResult.Error(Throwable()))
                }
        } catch (e: Exception) {
            continuation.resume(RequestResult.Error(e))
        }
    }

    private suspend fun deleteGroupChatRoom(chatRoom: ChatRoom): RequestResult<Unit> {
        // Removes the first user equal to currentUser, so it depends on equality of the user
        // objects.
        val updatedUsers = chatRoom.users.toMutableList().apply {
            remove(chatRoom.currentUser)
        }

        val updateChatRoomRequest =
            UpdateChatRoomRequest(chatRoom.roomId, updatedUsers, chatRoom.currentUser).apply {
                // Setting deletedUserId makes updateChat delete the user's users entry as well as
                // rewrite user_ids without them.
                deletedUserId = chatRoom.currentUser.id
            }

        return updateChat(updateChatRoomRequest)
    }
}
