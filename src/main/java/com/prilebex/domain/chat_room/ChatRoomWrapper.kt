/*
 * Wraps a ChatRoom in one of three Parcelable variants: a plain group room, a room with
 * participant avatars, and a support room with an unread count. Each variant writes the chat room
 * first and then its own extra data, and its parcel constructor reads back in the same order. No
 * variant writes a tag naming its subtype, so the reader has to use the matching subtype's
 * CREATOR. copyWrapper lets callers swap in an updated ChatRoom without knowing which variant they
 * hold.
 */
package com.prilebex.domain.chat_room

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo

sealed class ChatRoomWrapper(
    open val chatRoom: ChatRoom
) : Parcelable {
    /**
     * Returns the same variant with the given chat room, keeping that variant's extra fields such
     * as avatars or the unread count.
     */
    abstract fun copyWrapper(chatRoom: ChatRoom): ChatRoomWrapper

    data class GroupChatRoom(
        override val chatRoom: ChatRoom
    ) : ChatRoomWrapper(chatRoom) {
        /**
         * The parcel holds nothing but the chat room, so ChatRoom.CREATOR consumes everything this
         * variant wrote.
         */
        constructor(parcel: Parcel) : this(
            ChatRoom.CREATOR.createFromParcel(parcel)
        )

        /**
         * Data class copy keeps this variant's type while replacing the chat room.
         */
        override fun copyWrapper(chatRoom: ChatRoom): GroupChatRoom {
            return copy(
                chatRoom = chatRoom
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            chatRoom.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GroupChatRoom> =
                object : Parcelable.Creator<GroupChatRoom> {
                    override fun createFromParcel(parcel: Parcel): GroupChatRoom {
                        return GroupChatRoom(parcel)
                    }

                    override fun newArray(size: Int): Array<GroupChatRoom?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    data class ChatRoomWithAvatars(
        override val chatRoom: ChatRoom,
        val avatars: List<UserAvatarInfo>
    ) : ChatRoomWrapper(chatRoom) {

        // avatar of the first participant that is not the current user
        val recipientAvatar: UserAvatar
            get() {
                // If the list is empty or every entry belongs to the current user, a default
                // UserAvatar is returned instead of null.
                return avatars.firstOrNull { it.userId != chatRoom.currentUser.id }?.userAvatar
                    ?: UserAvatar()
            }

        constructor(parcel: Parcel) : this(
            ChatRoom.CREATOR.createFromParcel(parcel),
            mutableListOf<UserAvatarInfo>().apply {
                // The count written first says how many avatar records follow the chat room; for
                // example, a count of 2 makes this read two UserAvatarInfo entries in a row.
                repeat(parcel.readInt()) {
                    val item = UserAvatarInfo.CREATOR.createFromParcel(parcel)
                    add(item)
                }
            }
        )

        /**
         * The avatar list carries over unchanged, so recipientAvatar is computed against the new
         * chat room's current user.
         */
        override fun copyWrapper(chatRoom: ChatRoom): ChatRoomWithAvatars {
            return copy(
                chatRoom = chatRoom
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            chatRoom.writeToParcel(parcel, flags)
            // The size goes in before the items because the parcel constructor needs it to know
            // how many avatars to read.
            parcel.writeInt(avatars.size)
            avatars.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChatRoomWithAvatars> =
                object : Parcelable.Creator<ChatRoomWithAvatars> {
                    override fun createFromParcel(parcel: Parcel): ChatRoomWithAvatars {
                        return ChatRoomWithAvatars(parcel)
                    }

                    override fun newArray(size: Int): Array<ChatRoomWithAvatars?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    data class SupportChatRooms(
        override val chatRoom: ChatRoom,
        val unreadMessagesCount: Long,
    ) : ChatRoomWrapper(chatRoom) {
        /**
         * The unread count comes right after the chat room, mirroring the write order in
         * writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            ChatRoom.CREATOR.createFromParcel(parcel),
            parcel.readLong()
        )

        /**
         * unreadMessagesCount is kept as it is; only the chat room is replaced.
         */
        override fun copyWrapper(chatRoom: ChatRoom): SupportChatRooms {
            return copy(
                chatRoom = chatRoom,
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            chatRoom.writeToParcel(parcel, flags)
            parcel.writeLong(unreadMessagesCount)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SupportChatRooms> =
                object : Parcelable.Creator<SupportChatRooms> {
                    override fun createFromParcel(parcel: Parcel): SupportChatRooms {
                        return SupportChatRooms(parcel)
                    }

                    override fun newArray(size: Int): Array<SupportChatRooms?> {
                        return arrayOfNulls(size)
                    }
                }
        }

    }
}
