package com.prilebex.i_notification.request

/**
 * Each subtype fixes its own callable name and builds its own payload map from the shared fields.
 */
sealed class NotificationRequest {

    abstract val senderName: String
    abstract val senderId: String
    abstract val roomId: String
    abstract val text: String
    abstract val pushType: Int
    abstract val fcmFuncName: String

    abstract fun toMap(): Map<String, Any>

    data class SingleRequest(
        override val senderName: String,
        override val senderId: String,
        override val roomId: String,
        override val text: String,
        override val pushType: Int,

        val recipient: NotificationRecipient
    ) : NotificationRequest() {

        override val fcmFuncName: String = NOTIFICATION_SINGLE_V2

        // Badge is the single recipient's unreadCount.
        override fun toMap(): Map<String, Any> =
            hashMapOf(
                SENDER_NAME to senderName,
                SENDER_ID to senderId,
                ROOM_ID to roomId,
                TEXT to text,
                BADGE to recipient.unreadCount,
                PUSH_TYPE to pushType,

                FCM_TOKENS to recipient.fcmTokens.ifEmpty {
                    // Falls back to the lone token, e.g. fcmTokens [] and fcmToken "t" sends
                    // ["t"].
                    listOf(recipient.fcmToken)
                }
            )
    }

    data class GroupRequest(
        override val senderName: String,
        override val senderId: String,
        override val roomId: String,
        override val text: String,
        override val pushType: Int,

        val roomName: String,
        val recipients: List<NotificationRecipient>
    ) : NotificationRequest() {

        override val fcmFuncName: String = NOTIFICATION_GROUP_V2

        /**
         * Both maps are keyed by recipient id; duplicate ids keep only the last recipient, since
         * associate overwrites earlier entries.
         */
        override fun toMap(): Map<String, Any> =
            hashMapOf(
                SENDER_NAME to senderName,
                SENDER_ID to senderId,
                ROOM_ID to roomId,
                TEXT to text,

                USERS_ID to recipients.associate { it.id to it.unreadCount }.toMap(),

                ROOM_NAME to roomName,
                PUSH_TYPE to pushType,
                FCM_TOKENS to recipients.associate { r ->
                    r.id to r.fcmTokens.ifEmpty { listOf(r.fcmToken) }
                }.toMap()
            )
    }
}

/**
 * Callable names, passed with the leading slash as part of the name.
 */
const val NOTIFICATION_SINGLE_V2 = "/sendPush_v2"
const val NOTIFICATION_GROUP_V2 = "/sendGroupPush_v2"

const val SENDER_NAME = "sender_name"
const val SENDER_ID = "sender_id"
const val ROOM_ID = "room_id"
const val TEXT = "text"
const val ROOM_NAME = "room_name"
const val BADGE = "badge"
const val PUSH_TYPE = "push_type"
const val USERS_ID = "users_id"
const val FCM_TOKENS = "fcm_tokens"
