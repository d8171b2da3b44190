/*
 * Builds and manages the incoming video call notification. showNotification posts nothing itself;
 * it starts ActiveCallService with the notification as an extra. createNotificationBuilder
 * supplies the ringing form, with decline and accept actions and a full-screen intent.
 * updateNotification later posts an in-progress form under the same id, and cancel removes it by
 * that id. The accept action's payload differs from the default extra data only in
 * acceptImmediately being true, and the large icon is tinted with the accent color.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import androidx.core.app.NotificationCompat

import com.prilebex.base.utils.startForegroundServiceSafe
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.call.CallActivity
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.notifications.VideoCallActionReceiver
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class VideoCallStrategy(context: Context) : BaseNotificationStrategy<SkylexNotification.VideoCallNotification>(context) {

    /**
     * SRC_IN keeps each source pixel's alpha but replaces its color with colorAccent, so drawing
     * through this paint turns the icon into an accent-colored silhouette.
     */
    private val largeIconPaint: Paint = Paint().apply {
        colorFilter = PorterDuffColorFilter(
            context.color(R.color.colorAccent),
            PorterDuff.Mode.SRC_IN
        )
    }
    override val notificationId: Int
        get() = VIDEO_CALL_NOTIFICATION_ID
    override val channelId: String
        get() = VIDEO_CALL_NOTIFICATION_CHANNEL_ID
    override val channelName: String
        get() = VIDEO_CALL_NOTIFICATION_CHANNEL_NAME
    override val largeIcon: Int
        get() = R.drawable.ic_video_call

    override fun createNotificationExtraData(notification: SkylexNotification.VideoCallNotification): NotificationData =
        NotificationData.VideoCallData(
            callerId = notification.callerId, roomId = notification.roomId, acceptImmediately = false,
            messageData = notification.messageData
        )

    override fun showNotification(notification: SkylexNotification.VideoCallNotification, id: Int) {
        // The whole notification goes to ActiveCallService under the extra key
        // "arg_notification_data".
        context.startForegroundServiceSafe(ActiveCallService::class.java) {
            putExtra("arg_notification_data", notification)
        }
    }

    override fun createNotificationBuilder(notification: SkylexNotification.VideoCallNotification): NotificationCompat.Builder {
        // Neither action has an icon; decline sends a broadcast, while accept opens CallActivity
        // directly.
        val declineAction = NotificationCompat.Action.Builder(null, context.getString(R.string.notification_decline_call), createDeclineIntent()).build()
        val acceptAction = NotificationCompat.Action.Builder(null, context.getString(R.string.notification_accept_call), createAcceptIntent(notification)).build()

        return super.createNotificationBuilder(notification)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentTitle(notification.title)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(declineAction)
            .addAction(acceptAction)
            .setFullScreenIntent(buildFullscreenPendingIntent(notification), true)
            .setContentIntent(buildPendingIntent(notification))
            .setDeleteIntent(null)
            .setColorized(false)
    }

    /**
     * Builds a quiet in-progress variant: no actions or full-screen intent, onlyAlertOnce so a
     * repost does not sound again, and setWhen stamps the current time on each call. Posting under
     * notificationId replaces any notification already shown with that id.
     */
    override fun updateNotification(notification: SkylexNotification.VideoCallNotification): Notification {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ntf = super.createNotificationBuilder(notification)
            .setContentTitle(context.getString(R.string.video_call_title))
            .setContentText(context.getString(R.string.video_call_in_progress))
            .setOngoing(true)
            .setAutoCancel(false)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(buildPendingIntent(notification))
            .setOnlyAlertOnce(true)
            .setWhen(System.currentTimeMillis())
            .build()
        // Runs before notify because on Android 8 and later a notification posted to a channel
        // that does not exist is not shown.
        createChannelIfNeeded(notificationManager, channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        notificationManager.notify(notificationId, ntf)
        return ntf
    }

    override fun largeIconBitmap(): Bitmap? {
        // Returns null when the base class has no bitmap; otherwise a new ARGB_8888 bitmap of the
        // same size is drawn through the tinting paint, and baseImg itself is left unchanged.
        val baseImg = super.largeIconBitmap() ?: return null
        val bitmap = Bitmap.createBitmap(baseImg.width, baseImg.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(baseImg, 0f, 0f, largeIconPaint)
        return bitmap
    }

    /**
     * Request code 0 keeps this PendingIntent separate from the accept one, which uses code 1.
     * FLAG_UPDATE_CURRENT makes later calls reuse it with the newest extras, and newer Android
     * versions require the explicit mutability flag.
     */
    private fun createDeclineIntent(): PendingIntent = PendingIntent.getBroadcast(
        /* context = */ context,
        /* requestCode = */ 0,
        /* intent = */ VideoCallActionReceiver.getDeclineIntent(),
        /* flags = */ PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    private fun createAcceptIntent(notification: SkylexNotification.VideoCallNotification): PendingIntent {
        // The same fields as createNotificationExtraData, except that acceptImmediately is true.
        val data = NotificationData.VideoCallData(
            callerId = notification.callerId, roomId = notification.roomId, acceptImmediately = true,
            messageData = notification.messageData
        )
        val callIntent = Intent(context, CallActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a CallActivity already on top of the task and delivers
        // the intent to it, instead of stacking a second call screen.
        callIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        callIntent.putExtra("notification_data", data)
        return PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ 1,
            /* intent = */ callIntent,
            /* flags = */ PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun cancel() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the same fixed id as updateNotification, so it also removes the in-progress form.
        notificationManager.cancel(notificationId)
    }
}

/**
 * Read through notificationId by updateNotification and cancel.
 */
const val VIDEO_CALL_NOTIFICATION_ID = 122

const val VIDEO_CALL_NOTIFICATION_CHANNEL_ID = "channel_13"

const val VIDEO_CALL_NOTIFICATION_CHANNEL_NAME = "Skylex Video Call Channel"
