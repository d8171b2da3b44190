/*
 * Streams one chat room to the caller from local storage while a remote stream keeps that storage
 * up to date. Each remote result is enriched with user profiles, and a successful one is written
 * locally; the caller only sees what the local store emits. The remote collection runs as a child
 * of the callbackFlow scope, so it is cancelled when the caller stops collecting.
 */
package com.prilebex.i_chat_rooms.observer

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_chat_rooms.ChatRoomsFeatureRequest
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class ChatRoomByIdObserver(
    private val repository: ChatRoomsRepository,
    private val featureRequest: ChatRoomsFeatureRequest
) {

    suspend fun observeChatRoomById(currentUserId: String, roomId: String): Flow<RequestResult<ChatRoom>> {
        return callbackFlow {
            // Remote results never go to the caller directly; they reach it only through the local
            // write and the local stream below.
            observeRemoteChatRoomById(currentUserId, roomId).onEach {
                // A room whose lastMessageTime is empty is never stored, so it cannot reach the
                // caller through this path.
                if (it is RequestResult.Success && it.data.lastMessageTime.isNotEmpty()) {
                    repository.updateLocalChats(listOf(it.data))
                }
            }.launchIn(this)
            // This collect suspends for as long as the local stream runs, which keeps the
            // callbackFlow open.
            repository.observeLocalChatRoomById(roomId).collect { trySend(it) }
        }
    }

    private suspend fun observeRemoteChatRoomById(
        currentUserId: String,
        roomId: String
    ): Flow<RequestResult<ChatRoom>> {
        return repository.observeRemoteChatRoomById(currentUserId, roomId)
            .map { result ->
                when (result) {
                    is RequestResult.Error -> result
                    is RequestResult.Success -> {
                        // The current user is chosen with the id from
                        // featureRequest.getUserInfo(), not with the currentUserId passed to this
                        // method.
                        RequestResult.Success(
                            data = fillChatRoomInfo(
                                room = result.data,
                                currentUserId = featureRequest.getUserInfo().id
                            )
                        )
                    }
                }
            }
    }

    // Fill missed data in ChatRoom, like: name, fcmToken, isLawyer
    private suspend fun fillChatRoomInfo(room: ChatRoom, currentUserId: String): ChatRoom {
        val usersIds = room.users.map { it.id }
        // Makes one batched lookup for every participant id. On an Error result the room is
        // returned without any profile data.
        val remoteUsers = featureRequest.loadUsersInfo(usersIds)
        return if (remoteUsers is RequestResult.Success) {
            return updateChatRoomUsersInfo(currentUserId, room, remoteUsers.data)
        } else {
            room
        }
    }

    private fun updateChatRoomUsersInfo(currentUserId: String, room: ChatRoom, remoteUsers: List<UserInfo>): ChatRoom {
        // Users are matched by id. For example, with users A and B and profiles only for A, A gets
        // the name, fcmToken and isAttorney values and B stays unchanged.
        val filledUsers = room.users.map { user ->
            val remoteUser = remoteUsers.find { it.id == user.id }

            return@map remoteUser?.let { remote ->
                user.copy(
                    name = remote.fullName,
                    fcmToken = remote.fcmToken,
                    isAttorney = remote.isLawyer
                )
            } ?: user

        }

        // If the current user is not among the room's users, an empty default ChatRoomUser is
        // used.
        val currentUser = filledUsers.find { it.id == currentUserId } ?: ChatRoomUser()
        return room.copy(
            users = filledUsers,
            currentUser = currentUser.copy()
        )
    }
}
