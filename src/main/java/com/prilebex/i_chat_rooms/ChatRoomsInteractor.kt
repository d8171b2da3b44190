/*
 * Handles chat room reads, writes and live observation for the signed-in user, passing most work
 * to a repository and three observer objects. Local lookups are tried before remote ones. Rooms
 * are created only after a search finds no match, and each new room is fetched back from the
 * remote side, given fresh user entries and saved locally. The user id comes from two places:
 * `authInter.userId` for observing, deleting and remote fetches, and `featureRequest` for updates
 * and creation.
 */
package com.prilebex.i_chat_rooms

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.base.utils.map
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType
import com.prilebex.domain.user.UserInfo
import com.prilebex.firebase.error.GetChatRoomError
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_chat_rooms.data.CreateChatRoomRequest
import com.prilebex.i_chat_rooms.data.CreateChatRoomUserRequest
import com.prilebex.i_chat_rooms.data.DeletedRoomsManager
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.data.FindChatRoomRequest
import com.prilebex.i_chat_rooms.data.UpdateChatRoomRequest
import com.prilebex.i_chat_rooms.mapper.ChatRoomsWrapperMapper
import com.prilebex.i_chat_rooms.observer.ChatRoomByIdObserver
import com.prilebex.i_chat_rooms.observer.ChatsWithAvatarsObserver
import com.prilebex.i_chat_rooms.observer.RemoteChatRoomsObserver
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Holds no mutable state of its own, so every method reads from its collaborators on each call.
 */
class ChatRoomsInteractor(
    private val authInter: AuthInteractor,
    private val repository: ChatRoomsRepository,
    private val featureRequest: ChatRoomsFeatureRequest,
    private val chatsObserver: ChatsWithAvatarsObserver,
    private val chatRoomByIdObserver: ChatRoomByIdObserver,
    private val remoteChatRoomsObserver: RemoteChatRoomsObserver,
    private val deletedRoomsManager: DeletedRoomsManager,
) {

    suspend fun getLocalChatRoomsList(filter: FilterChatRoomsRequest): RequestResult<List<ChatRoom>> {
        return repository.getLocalChatRoomsList(filter)
    }

    suspend fun observeLocalChatRooms(
        filter: FilterChatRoomsRequest,
    ): Flow<RequestResult<List<ChatRoom>>> {
        return repository.observeLocalChatRooms(filter)
    }

    suspend fun observeLocalChatRoomsWithSupport(
        filter: FilterChatRoomsRequest,
    ): Flow<RequestResult<List<ChatRoomWrapper>>> {
        // Error results pass through with only their error kept. Success lists are regrouped by
        // `ChatRoomsWrapperMapper`, and the sibling method below differs only in the mapper
        // function it calls.
        return chatsObserver.observeLocalChatRooms(filter)
            .map { requestResult ->
                when (requestResult) {
                    is RequestResult.Error -> return@map RequestResult.Error(requestResult.error)
                    is RequestResult.Success -> {
                        val mapped = ChatRoomsWrapperMapper.mapWithSupportChats(requestResult.data)
                        return@map RequestResult.Success(mapped)
                    }
                }
            }
    }

    suspend fun observeLocalChatRoomsAsDefault(
        filter: FilterChatRoomsRequest,
    ): Flow<RequestResult<List<ChatRoomWrapper>>> {
        return chatsObserver.observeLocalChatRooms(filter)
            .map { requestResult ->
                when (requestResult) {
                    is RequestResult.Error -> return@map RequestResult.Error(requestResult.error)
                    is RequestResult.Success -> {
                        val mapped = ChatRoomsWrapperMapper.mapAsDefaultChats(requestResult.data)
                        return@map RequestResult.Success(mapped)
                    }
                }
            }
    }

    suspend fun observeChatRoomById(
        roomId: String,
    ): Flow<RequestResult<ChatRoom>> {
        // The stream is scoped to the user id held by `authInter` at the moment of the call.
        return chatRoomByIdObserver.observeChatRoomById(authInter.userId, roomId)
    }

    suspend fun getRoomInfo(roomId: String): RequestResult<ChatRoom?> {
        // A local hit is returned only when it is a success with a non-null room. For example, a
        // local success holding null, or a local error, both fall through to the remote fetch.
        val localChatRoom = repository.getLocalChatRoom(roomId)
        if (localChatRoom is RequestResult.Success && localChatRoom.data != null) {
            return localChatRoom
        }

        return repository.getRemoteChatRoom(authInter.userId, roomId)
    }

    suspend fun updateChatRoomInfo(
        roomId: String,
        roomUsers: List<ChatRoomUser>,
        lastMessageTime: MessageTime?,
        lastMessageText: String?,
        lastMessageType: MessageType?,
        lastMsgSenderId: String?,
        unreadCount: Long?,
    ): RequestResult<Unit> {
        val currentUserId = featureRequest.getUserId()
        // The current user must appear in `roomUsers`. If not, an error carrying a bare
        // `IllegalStateException` is returned and the repository is never called.
        val currentUser = roomUsers.find { it.id == currentUserId } ?: kotlin.run {
            return RequestResult.Error(
                error = IllegalStateException()
            )
        }

        val request = UpdateChatRoomRequest(
            roomId,
            roomUsers,
            currentUser
        ).apply {
            this.lastMessageText = lastMessageText
            this.lastMessageTime = lastMessageTime
            this.lastMessageType = lastMessageType
            this.lastMsgSenderId = lastMsgSenderId
            this.unreadCount = unreadCount
        }

        return repository.updateRemoteChatRoom(request)
    }

    suspend fun updateRoomUnreadMsgsCount(
        roomId: String,
        unreadCount: Int,
    ): RequestResult<Unit> {
        val currentUserId = featureRequest.getUserId()
        // Only the unread count tied to the current user's id is sent to the repository.
        return repository.updateRemoteChatRoomUnreadCount(
            roomId,
            unreadCount,
            currentUserId
        )
    }

    suspend fun createChatRoomIfNeeded(
        user: UserInfo,
        roomType: RoomType,
    ): RequestResult<ChatRoom?> {
        // The current user's profile from `featureRequest` is turned into the request shape used
        // for both search and creation.
        val currentUser = featureRequest.getUserInfo().let {
            CreateChatRoomUserRequest(
                userId = it.id,
                fullName = it.fullName,
                fcmToken = it.fcmToken
            )
        }

        // The search uses the current user's id, both participant ids and the room type. The
        // lambda gets the found room, or null when none matches, and its returned `RequestResult`
        // becomes this method's result.
        return repository.findChatRoom(
            FindChatRoomRequest(
                currentUser.userId,
                listOf(
                    user.id,
                    currentUser.userId
                ),
                roomType
            )
        ).map { existsChatRoom ->
            if (existsChatRoom != null) {
                return@map RequestResult.Success(existsChatRoom)
            }

            // A direct room lists the current user first and then the other user, with empty
            // strings for both the name and the avatar arguments.
            val request = CreateChatRoomRequest(
                currentUser,
                listOf(
                    currentUser,
                    CreateChatRoomUserRequest(user.id, user.fullName, user.fcmToken)
                ),
                roomType,
                "",
                ""
            )

            return@map createChatRoom(request)
        }
    }

    suspend fun createSupportChatRoomIfNeeded(
        users: List<UserInfo>,
    ): RequestResult<ChatRoom?> {
        val currentUser = featureRequest.getUserInfo().let {
            CreateChatRoomUserRequest(
                userId = it.id,
                fullName = it.fullName,
                fcmToken = it.fcmToken
            )
        }

        // Participants are passed as null, so a support room is matched by the current user and
        // the `SupportRoom` type alone, whatever admins are supplied.
        return repository.findChatRoom(
            FindChatRoomRequest(
                currentUser.userId,
                null,
                RoomType.SupportRoom
            )
        ).map { existsChatRoom ->
            if (existsChatRoom != null) {
                return@map RequestResult.Success(existsChatRoom)
            }

            // Every supplied admin becomes a participant. An empty `users` list yields a room
            // whose only member is the current user.
            val adminsMapped = users.map { admin ->
                CreateChatRoomUserRequest(
                    userId = admin.id,
                    fullName = admin.fullName,
                    fcmToken = admin.fcmToken
                )
            }

            // The support room takes the current user's full name as its name, and the current
            // user is appended after the admins.
            val request = CreateChatRoomRequest(
                currentUser,
                adminsMapped + currentUser,
                RoomType.SupportRoom,
                currentUser.fullName,
                ""
            )

            return@map createChatRoom(request)
        }
    }

    suspend fun observeDeletedRooms(): Flow<RequestResult<List<ChatRoom>>> {
        // `channelFlow` lets the repository stream be collected in the producer's own scope
        // through `launchIn`. Cancelling the returned flow therefore also stops that collection.
        return channelFlow {
            repository.observeDeletedRooms(authInter.userId)
                .onEach { roomsResult ->
                    if (roomsResult is RequestResult.Success) {
                        // Each listed room is deleted in turn, and the batch is sent downstream
                        // only after all deletions have run. Error results are never forwarded.
                        roomsResult.data.forEach { room ->
                            deleteChatRoomById(room.roomId)
                        }
                        trySend(roomsResult)
                    }
                }
                .launchIn(this)
        }
    }

    suspend fun deleteChatRoomById(roomId: String): RequestResult<Unit> {
        return repository.deleteChatRoomById(authInter.userId, roomId)
            .doOnSuccess {
                deletedRoomsManager.markRoomDeleted(authInter.userId, roomId)
            }
    }

    suspend fun createGroupChatRoom(
        roomName: String,
        roomAvatar: String,
        users: List<CreateChatRoomUserRequest>,
    ): RequestResult<ChatRoom?> {
        val currentUser = featureRequest.getUserInfo().let {
            CreateChatRoomUserRequest(
                userId = it.id,
                fullName = it.fullName,
                fcmToken = it.fcmToken
            )
        }

        // Group members are the supplied users plus the current user appended last, with the given
        // name and avatar.
        val request = CreateChatRoomRequest(
            currentUser,
            users + currentUser,
            RoomType.Group,
            roomName,
            roomAvatar
        )

        return createChatRoom(request)
    }

    // Flows
    // ---------------------------------------------------------------------

    suspend fun observeRemoteChatRooms(
        filter: FilterChatRoomsRequest,
    ): Flow<RequestResult<List<ChatRoom>>> {
        // Remote observation is also scoped to the user id from `authInter`.
        return remoteChatRoomsObserver.observeRemoteChatRooms(authInter.userId, filter)
    }

    // Private functions
    // ---------------------------------------------------------------------

    private suspend fun createChatRoom(request: CreateChatRoomRequest): RequestResult<ChatRoom?> {
        // The repository returns the new room's id, and the room is then fetched back remotely
        // under the creator's id. A null fetch result becomes `GetChatRoomError`.
        return repository.createChatRoom(request).map { newId ->
            repository.getRemoteChatRoom(request.currentUser.userId, newId)
                .map { chatRoom ->
                    if (chatRoom == null) return@map RequestResult.Error(GetChatRoomError())

                    // The current user is rebuilt as a `ChatRoomUser` whose second argument is 0L.
                    // Every entry in `request.users` is rebuilt the same way.
                    val newCurrentUser = ChatRoomUser(
                        request.currentUser.userId,
                        0L,
                        request.currentUser.fullName,
                        request.currentUser.fcmToken
                    )
                    val newUsers = request.users.map { user ->
                        ChatRoomUser(
                            user.userId,
                            0L,
                            user.fullName,
                            user.fcmToken
                        )
                    }

                    // `copy` keeps every other field of the fetched room and replaces only the
                    // current user and the user list.
                    val newChatRoom = chatRoom.copy(
                        currentUser = newCurrentUser,
                        users = newUsers
                    )

                    // The rebuilt room is saved locally before it is returned, so later local
                    // lookups by this id can find it.
                    repository.saveChatRoom(newChatRoom)
                    RequestResult.Success(newChatRoom)
                }
        }
    }
}
