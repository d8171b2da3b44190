/*
 * Turns incoming Firebase push payloads into SkylexNotification values, and builds call
 * notifications from call headers. parseMessage first checks for a notification_type key. Without
 * it, the data is offered to the calls interactor as a call invite; with it, the string code
 * selects a chat, support, missed-call or video-call variant. Parsing the two video-call types
 * also updates the video calls interactor, so parseMessage should run once per received message. A
 * payload that cannot be used yields EmptyNotification instead of an exception.
 */
package com.prilebex.skylex_app.features.notifications.manager

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification
import org.koin.java.KoinJavaComponent.inject

object NotificationFactory {
    /**
     * These are data-payload keys; CHAT_ROOM_ID also serves as the fallback room header in the two
     * create functions below.
     */
    const val NOTIFICATION_TYPE = "notification_type"
    const val CHAT_ROOM_ID = "chat_room_uid"
    const val SENDER_ID = "sender_uid"
    private const val MESSAGE_TIME = "timestamp_epoch"
    const val TITLE = "title"
    const val SENDER_NAME = "sender_name"
    const val TEXT = "text"

    /**
     * Both interactors are resolved lazily from Koin on first access, so the Koin graph must be
     * started before parseMessage runs.
     */
    private val callsInteractor: CallsInteractor by inject(CallsInteractor::class.java)
    private val videoCallsInteractor: VideoCallsInteractor by inject(VideoCallsInteractor::class.java)
    suspend fun parseMessage(message: RemoteMessage, context: Context): SkylexNotification {
        val data = message.data
        val type = data[NOTIFICATION_TYPE]
        if (type == null) {
            // A missing type is treated as a call invite; if the calls interactor cannot read an
            // invite from the data, nothing is shown.
            val invite = callsInteractor.handleNotification(data) ?: return SkylexNotification.EmptyNotification
            val roomId = invite.customParameters["roomId"] ?: ""
            // The interactor can reject the invite by returning false, and then no notification is
            // produced.
            if (!callsInteractor.onNewCallInvite(invite, roomId)) return SkylexNotification.EmptyNotification
            return SkylexNotification.CallNotification(
                roomId = roomId,
                title = invite.customParameters["callerName"]
                    ?: context.getString(R.string.notification_call_title),
                body = context.getString(R.string.notification_call_body),
                callerId = invite.from ?: "",
                messageData = data
            )
        }
        // Every typed message needs a room id; for example, a type "0" payload without
        // chat_room_uid becomes EmptyNotification.
        val chatRoomUid =
            data[CHAT_ROOM_ID] ?: return SkylexNotification.EmptyNotification
        val senderUid = data[SENDER_ID] ?: ""
        // A missing or non-numeric timestamp such as "abc" falls back to 0.
        val timestamp = data[MESSAGE_TIME]?.toLongOrNull() ?: 0L
        // A title from the FCM notification block wins over sender_name; with neither present, the
        // title is empty.
        val title = message.notification?.title ?: data[SENDER_NAME].orEmpty()
        val text = data[TEXT].orEmpty()
        val senderName = data[SENDER_NAME].orEmpty()

        // Type codes: 0 chat message, 1 missed call, 2 support message, 3 video call, 4 video call declined
        return when (type) {
            "0" -> SkylexNotification.ChatNotification(
                roomId = chatRoomUid,
                senderId = senderUid,
                messageTime = timestamp,
                title = title,
                body = text
            )

            "2" -> SkylexNotification.SupportMessageNotification(
                roomId = chatRoomUid,
                senderId = senderUid,
                messageTime = timestamp,
                title = title,
                body = text
            )

            "1" -> SkylexNotification.MissedCallNotification(
                roomId = chatRoomUid,
                title = title,
                senderId = senderUid,
                body = text
            )
            "3" -> {
                // The video call layer is informed before the notification is built, so this runs
                // even when the manager later drops the notification, for example because it came
                // from the current user.
                videoCallsInteractor.onIncomingCall(chatRoomUid)
                SkylexNotification.VideoCallNotification(
                    roomId = chatRoomUid,
                    title = context.getString(R.string.video_call_title),
                    body = context.getString(
                        R.string.video_call_from,
                        data[TITLE] ?: senderName
                    ),
                    callerId = senderUid,
                    messageData = data
                )
            }
            "4" -> {
                // A declined call only updates video call state; the manager returns early for
                // this singleton and shows nothing.
                videoCallsInteractor.videoCallDeclined()
                SkylexNotification.VideoCallDeclinedNotification
            }
            else -> SkylexNotification.EmptyNotification
        }
    }

    fun createVideoCallNotification(
        callerId: String,
        headers: Map<String, String>,
        context: Context
    ): SkylexNotification.VideoCallNotification {
        // The room id comes from "roomId", then chat_room_uid, else it is empty; the whole headers
        // map is kept as messageData.
        return SkylexNotification.VideoCallNotification(
            roomId = headers["roomId"] ?: headers[CHAT_ROOM_ID] ?: "",
            title = headers["callerName"] ?: context.getString(R.string.video_call_start_call),
            body = context.getString(R.string.notification_outcoming_video_call_body),
            callerId = callerId,
            messageData = headers,
        )
    }

    fun createCallNotification(
        callerId: String,
        headers: Map<String, String>,
        context: Context
    ): SkylexNotification.CallNotification {
        // The room id lookup matches the video variant; only the audio call title and body strings
        // differ.
        return SkylexNotification.CallNotification(
            roomId = headers["roomId"]
                ?: headers[CHAT_ROOM_ID]
                ?: "",
            title = headers["callerName"]
                ?: context.getString(R.string.notification_call_title),
            body = context.getString(R.string.notification_call_body),
            callerId = callerId,
            messageData = headers
        )
    }
}
