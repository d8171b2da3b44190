/*
 * Models one chat message and flattens it into an Android Parcel and back. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: id, roomId, sender, time,
 * text, incoming flag, status, type, attachment count and attachments, then the reply. Sender,
 * time, attachments and reply are written inline through their own writeToParcel and read through
 * their own creators. Status and type go through writeParcelable, which also records their class.
 * The derived flags read only the status, the direction and the attachment types.
 */
package com.prilebex.domain.messages

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment

data class Message(
    val id: String,
    val roomId: String,
    val sender: MessageSender,
    val msgTime: MessageTime,
    val text: String,
    var isIncoming: Boolean,
    val status: MessageStatus,
    val type: MessageType,
    val attachments: List<MessageAttachment>,
    val replyMessage: ReplyMessage
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(roomId)
        sender.writeToParcel(parcel, flags)
        msgTime.writeToParcel(parcel, flags)
        parcel.writeString(text)
        // The flag is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (isIncoming) 1 else 0)
        parcel.writeParcelable(status, flags)
        parcel.writeParcelable(type, flags)
        // The count comes first so createFromParcel knows how many attachments to read; an empty
        // list writes just 0 and nothing after it.
        parcel.writeInt(attachments.size)
        for (i in 0 until attachments.size) {
            attachments[i].writeToParcel(parcel, flags)
        }
        replyMessage.writeToParcel(parcel, flags)
    }

    /**
     * True only for outgoing messages whose status is Uploading; incoming messages are never
     * reported as uploading.
     */
    val isUploading: Boolean
        get() = status is MessageStatus.Uploading && !isIncoming

    val hasAttachments: Boolean
        get() = !attachments.isNullOrEmpty()

    /**
     * Stops at the first attachment of file type and gives false for an empty list; the image and
     * audio checks below work the same way.
     */
    val hasFileAttachment: Boolean
        get() {
            attachments.forEach {
                if (it.type is AttachmentType.FileType) {
                    return true
                }
            }
            return false
        }

    val hasImageAttachment: Boolean
        get() {
            attachments.forEach {
                if (it.type is AttachmentType.ImageType) {
                    return true
                }
            }
            return false
        }

    val hasAudioAttachment: Boolean
        get() {
            attachments.forEach {
                if (it.type is AttachmentType.AudioType) {
                    return true
                }
            }
            return false
        }

    val hasReply: Boolean
        get() = replyMessage.hasReply

    /**
     * Named CREATOR so Android can find it as the static creator when a Message is read from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            val id = parcel.readString()!!
            val roomId = parcel.readString()!!
            val sender = MessageSender.CREATOR.createFromParcel(parcel)
            val msgTime = MessageTime.createFromParcel(parcel)
            val text = parcel.readString()!!
            val isIncoming = parcel.readInt() != 0
            // readParcelable picks the concrete subclass from the class name that writeParcelable
            // stored, loading it with this class loader.
            val status = parcel.readParcelable<MessageStatus>(Message::class.java.classLoader)!!
            val type = parcel.readParcelable<MessageType>(Message::class.java.classLoader)!!
            val attachments = mutableListOf<MessageAttachment>()
            val size = parcel.readInt()
            for (i in 0 until size) {
                attachments.add(MessageAttachment.CREATOR.createFromParcel(parcel))
            }
            val replyMessage = ReplyMessage.CREATOR.createFromParcel(parcel)
            return Message(
                id,
                roomId,
                sender,
                msgTime,
                text,
                isIncoming,
                status,
                type,
                attachments,
                replyMessage
            )
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }
}

const val MESSAGE_TYPE_DEFAULT = 0

const val MESSAGE_TYPE_MISSED_CALL = 1

const val MESSAGE_TYPE_DONE_CALL = 2

const val MESSAGE_TYPE_VIDEO_CALL_START = 3

const val STATUS_SENT = 0

const val STATUS_READ = 1

const val STATUS_UPLOADING = 2
