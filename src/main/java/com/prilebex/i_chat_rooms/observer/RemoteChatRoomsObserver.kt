/*
 * Turns the repository's remote chat-room stream into display-ready rooms and caches them locally.
 * For each emission that differs from the previous one, it drops rooms with an empty last-message
 * time or marked deleted for this user. It then loads details once for every distinct member and
 * merges each member's name and token into the rooms. Successful results are written through
 * repository.updateLocalChats before they reach the collector.
 */
package com.prilebex.i_chat_rooms.observer

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapOnSuccess
import com.prilebex.base.utils.valueOrDefault
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_chat_rooms.ChatRoomsFeatureRequest
import com.prilebex.i_chat_rooms.data.DeletedRoomsManager
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

class RemoteChatRoomsObserver(
    private val repository: ChatRoomsRepository,
    private val featureRequest: ChatRoomsFeatureRequest,
    private val deletedRoomsManager: DeletedRoomsManager
) {
    /**
     * Nothing runs until the returned flow is collected, and results that are not Success are
     * never saved locally.
     */
    suspend fun observeRemoteChatRooms(currentUserId: String, filter: FilterChatRoomsRequest): Flow<RequestResult<List<ChatRoom>>> {
        return repository.observeRemoteChatRooms(currentUserId, filter)
            .distinctUntilChanged()
            .mapOnSuccess { rooms ->
                val actualRooms = rooms.filter { it.lastMessageTime.isNotEmpty() }
                    .filter { !deletedRoomsManager.isRoomDeleted(currentUserId, it.roomId) }
                // Each member id is kept once across all rooms, so a user who belongs to three
                // rooms is requested in a single batch.
                val userIds = actualRooms.flatMap { it.users }.distinctBy { it.id }.map { it.id }
                // If loading fails, the empty default leaves every member as it was instead of
                // failing the emission.
                val detailedUsers = getUsersInfo(userIds)
                val currentUserInfo = featureRequest.getUserInfo()

                RequestResult.Success(
                    fillChatRoomsInfo(currentUserInfo.id, detailedUsers, actualRooms)
                )
            }.onEach {
                if (it is RequestResult.Success) {
                    repository.updateLocalChats(it.data)
                }
            }
    }

    private fun fillChatRoomsInfo(currentUserId: String, users: List<UserInfo>, rooms: List<ChatRoom>): List<ChatRoom> {
        return rooms.map { room ->
            updateChatRoomUsersInfo(currentUserId, room, users)
        }
    }

    private suspend fun getUsersInfo(ids: List<String>): List<UserInfo> {
        return featureRequest.loadUsersInfo(ids).valueOrDefault(emptyList())
    }

    private fun updateChatRoomUsersInfo(
        currentUserId: String,
        room: ChatRoom,
        remoteUsers: List<UserInfo>
    ): ChatRoom {
        // A member is changed only when a loaded user has the same id, and then only its name and
        // fcmToken are replaced.
        val updatedUsers = room.users.map { user ->
            val remoteUser = remoteUsers.find { remote -> remote.id == user.id }
            remoteUser?.let {
                user.copy(
                    name = it.fullName,
                    fcmToken = it.fcmToken
                )
            } ?: user
        }

        // A room that lacks the current user gets a default ChatRoomUser as currentUser.
        val currentUser = updatedUsers.find { it.id == currentUserId } ?: ChatRoomUser()

        return room.copy(
            users = updatedUsers,
            currentUser = currentUser.copy()
        )
    }
}
