/*
 * Models a chat room with its participants, current user and last-message summary, and derives
 * display values such as the title, recipient, FCM tokens and sender name by comparing user ids
 * with currentUser. It is Parcelable: the secondary constructor reads fields in exactly the order
 * writeToParcel writes them, with users stored as a count followed by each entry. Integer
 * room-type codes and a color-picking helper sit alongside.
 */
package com.prilebex.domain.chat_room

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.domain.messages.MessageTime
import com.prilebex.domain.messages.MessageType

data class ChatRoom(
    val roomId: String,
    val lastMessageTime: MessageTime,
    val lastMessageText: String,
    val users: List<ChatRoomUser>,
    val currentUser: ChatRoomUser,
    val lastMessageType: MessageType,
    val type: RoomType,
    val lastMsgSenderId: String,
    val roomName: String,
    val roomAvatar: String,
) : Parcelable {
    val isDefaultRoom: Boolean
        get() = type is RoomType.Default

    val roomTitle: String
        get() = createRoomTitle()

    /**
     * First other participant, or null when every listed user has currentUser's id.
     */
    val recipientUser: ChatRoomUser?
        get() = users.find { it.id != currentUser.id }

    /**
     * Token of the first other participant, or an empty string when there is none.
     */
    val receiverFcmToken: String
        get() = users.filter { it.id != currentUser.id }.firstOrNull()?.fcmToken.orEmpty()

    val receiverFcmTokens: List<String>
        get() = users.filter { it.id != currentUser.id }.map { it.fcmToken }

    /**
     * Empty when the sender id matches no listed user.
     */
    val lastMsgSenderName: String
        get() = users.find { it.id == lastMsgSenderId }?.name.orEmpty()

    /**
     * Example: current user A plus B named Ann and C named Bob gives "Ann, Bob"; a room listing
     * only the current user gives an empty title.
     */
    private fun createRoomTitle() =
        users.filter { it.id != currentUser.id }.joinToString(", ") { it.name }

    constructor(parcel: Parcel) : this(
        roomId = parcel.readString()!!,
        lastMessageTime = MessageTime.CREATOR.createFromParcel(parcel),
        lastMessageText = parcel.readString()!!,
        users = mutableListOf<ChatRoomUser>().apply {
            // Reads the user count first, then exactly that many entries, so the list ends where
            // currentUser begins.
            val listSize = parcel.readInt()
            repeat(listSize) {
                this@apply.add(ChatRoomUser.CREATOR.createFromParcel(parcel))
            }
        },
        currentUser = ChatRoomUser.CREATOR.createFromParcel(parcel),
        lastMessageType = parcel.readParcelable(ChatRoom::class.java.classLoader)!!,
        type = parcel.readParcelable(ChatRoom::class.java.classLoader)!!,
        lastMsgSenderId = parcel.readString()!!,
        roomName = parcel.readString()!!,
        roomAvatar = parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomId)
        lastMessageTime.writeToParcel(parcel, flags)
        parcel.writeString(lastMessageText)
        parcel.writeInt(users.count())
        for (user in users) {
            user.writeToParcel(parcel, flags)
        }
        currentUser.writeToParcel(parcel, flags)
        // writeParcelable stores the class name with the value, which readParcelable in the
        // constructor needs along with this class loader.
        parcel.writeParcelable(lastMessageType, flags)
        parcel.writeParcelable(type, flags)
        parcel.writeString(lastMsgSenderId)
        parcel.writeString(roomName)
        parcel.writeString(roomAvatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatRoom> {
        override fun createFromParcel(parcel: Parcel): ChatRoom {
            return ChatRoom(parcel)
        }

        override fun newArray(size: Int): Array<ChatRoom?> {
            return arrayOfNulls(size)
        }
    }
}

const val CHAT_ROOM_TYPE_DEFAULT = 0

const val CHAT_ROOM_TYPE_SUPPORT = 1

const val CHAT_ROOM_TYPE_GROUP = 2

const val CHAT_ROOM_TYPE_CHANNEL = 3

// Picks a stable color for a user by summing weighted char codes of the id.
fun generateColorResByUserId(userId: String, nameColors: IntArray) =
    nameColors[(userId.map(Char::code).map { it * 43 }.sum()) % nameColors.size]
