/*
 * Turns the repository's stream of local chat rooms into rooms paired with each member's avatar
 * info, and emits each result as a success. Avatars are cached in this observer's mutable fields
 * and refreshed at most once every five minutes. The first refresh prefers locally stored avatars,
 * and later refreshes load from remote for the rooms' distinct member ids. Support rooms also take
 * their room avatar from their first member who is not support staff.
 */
package com.prilebex.i_chat_rooms.observer

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.valueOrDefault
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.i_chat_rooms.ChatRoomsFeatureRequest
import com.prilebex.i_chat_rooms.data.ChatRoomWithAvatars
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ChatsWithAvatarsObserver(
    private val repository: ChatRoomsRepository,
    private val featureRequest: ChatRoomsFeatureRequest,
) {

    private var avatars: List<UserAvatarInfo> = emptyList()
    /**
     * A value of -1 means avatars were never fetched, and getAvatars uses it to pick the
     * local-first path.
     */
    private var lastAvatarsFetchTime: Long = -1L

    suspend fun observeLocalChatRooms(
        filter: FilterChatRoomsRequest,
    ): Flow<RequestResult<List<ChatRoomWithAvatars>>> {
        return repository.observeLocalChatRooms(filter)
            .map { result ->
                getAvatarsAndMapToChats(result)
            }
            .map { rooms ->
                RequestResult.Success(rooms)
            }
            .distinctUntilChanged()
    }

    private suspend fun getAvatarsAndMapToChats(
        result: RequestResult<List<ChatRoom>>,
    ): List<ChatRoomWithAvatars> {
        val chatRooms = result.valueOrDefault(emptyList())
        // toMinutes truncates, so after a fetch at time T an emission at T+4m59s reuses the cache
        // and one at T+5m refreshes it. The initial -1 makes the difference huge, so the first
        // emission always refreshes.
        val needUpdate =
            TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastAvatarsFetchTime) >= 5
        // Reuse the cached avatars while they are fresh
        avatars = if (needUpdate) getAvatars(chatRooms) else avatars
        return mapUsersToAvatars(chatRooms, avatars)
    }

    private suspend fun getAvatars(rooms: List<ChatRoom>): List<UserAvatarInfo> {
        return when {
            lastAvatarsFetchTime == -1L -> {
                // Try get from local and then from remote if local is empty
                val localInfos = featureRequest.getLocalAllAvatarsInfo()
                    .valueOrDefault(emptyList())
                val result = if (localInfos.isNotEmpty()) {
                    localInfos
                } else {
                    getRemoteAvatars(rooms)
                }
                // The timestamp is set even when the remote load returns nothing, so an empty list
                // stays cached for five minutes.
                lastAvatarsFetchTime = System.currentTimeMillis()
                result
            }
            else -> {
                // Later refreshes skip the local store entirely.
                getRemoteAvatars(rooms)
                    .also {
                        lastAvatarsFetchTime = System.currentTimeMillis()
                    }
            }
        }
    }

    private suspend fun getRemoteAvatars(rooms: List<ChatRoom>): List<UserAvatarInfo> {
        val ids = rooms
            .flatMap { it.users }
            .map { it.id }
            .distinct()
        return featureRequest.loadUsersAvatars(ids)
            .valueOrDefault(emptyList())
    }

    private fun mapUsersToAvatars(
        rooms: List<ChatRoom>,
        avatars: List<UserAvatarInfo>,
    ): List<ChatRoomWithAvatars> {
        val supportIds = featureRequest.getLocalSupportIds()
        return rooms.map { roomItem ->
            val room = if (roomItem.type == RoomType.SupportRoom) {
                // A support room shows the avatar of its first member who isn't support staff
                val supportUser = roomItem.users
                    .find { !supportIds.contains(it.id) }
                val supportAvatar = avatars.find { it.userId == supportUser?.id }?.userAvatar
                // With no matching avatar, the room avatar becomes an empty string.
                roomItem.copy(roomAvatar = supportAvatar?.path.orEmpty())
            } else {
                roomItem
            }
            ChatRoomWithAvatars(
                chatRoom = room,
                avatars = room.users.map { user ->
                    avatars.find { it.userId == user.id }
                        ?: UserAvatarInfo(
                            userId = user.id,
                            userAvatar = UserAvatar(),
                        )
                }
            )
        }
    }
}
