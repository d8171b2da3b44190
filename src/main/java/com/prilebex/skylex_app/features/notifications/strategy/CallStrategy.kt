/*
 * Builds and posts the incoming-call notification for a CallNotification on top of the builder
 * supplied by its base class. showNotification posts nothing itself: it starts ActiveCallService
 * in the foreground and passes the whole notification as an extra. createNotificationBuilder adds
 * decline and accept actions, a full-screen intent and ongoing flags. updateNotification builds a
 * separate in-progress variant, makes sure the channel exists and posts it under the same id. Both
 * variants take their id, channel and icon from the overridden properties, which read the
 * constants at the end of the file.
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
import androidx.core.graphics.drawable.IconCompat

import com.prilebex.base.utils.startForegroundServiceSafe
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.call.CallActivity
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.notifications.CallActionReceiver
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

class CallStrategy(context: Context): BaseNotificationStrategy<SkylexNotification.CallNotification>(context) {

    /**
     * SRC_IN keeps each pixel's alpha from the drawn bitmap but replaces its color with the accent
     * color, so drawing through this paint recolors only the icon's visible shape.
     */
    private val largeIconPaint = Paint().apply {
        colorFilter = PorterDuffColorFilter(
            context.color(R.color.colorAccent), PorterDuff.Mode.SRC_IN
        )
    }

    override val largeIcon: Int
        get() = R.drawable.ic_call

    override val notificationId: Int
        get() = CALL_NOTIFICATION_ID
    override val channelId: String
        get() = CALL_NOTIFICATION_CHANNEL_ID
    override val channelName: String
        get() = CALL_NOTIFICATION_CHANNEL_NAME

    /**
     * The third CallData argument is false here, while the accept action built in
     * createAcceptIntent uses the same fields with true.
     */
    override fun createNotificationExtraData(notification: SkylexNotification.CallNotification): NotificationData {
        return NotificationData.CallData(
            notification.callerId,
            notification.roomId,
            false,
            notification.messageData
        )
    }

    override fun showNotification(
        notification: SkylexNotification.CallNotification,
        id: Int
    ) {
        context.startForegroundServiceSafe(ActiveCallService::class.java) {
            putExtra("arg_notification_data", notification)
        }

    }

    /**
     * Decline is added before accept, so it is the first action button, and neither action has an
     * icon. Ongoing with no auto-cancel keeps the notification up until code replaces or cancels
     * it. The second argument of setFullScreenIntent marks it high priority, so the system may
     * launch the full-screen intent instead of only showing a heads-up.
     */
    override fun createNotificationBuilder(notification: SkylexNotification.CallNotification): NotificationCompat.Builder {
        val declineIntent: NotificationCompat.Action = NotificationCompat.Action.Builder(
            null as IconCompat?,
            context.getString(R.string.notification_decline_call),
            createDeclineIntent()
        ).build()
        val acceptIntent: NotificationCompat.Action = NotificationCompat.Action.Builder(
            null as IconCompat?,
            context.getString(R.string.notification_accept_call),
            createAcceptIntent(notification)
        ).build()
        return super.createNotificationBuilder(notification)
            .setOngoing(true)
            .setAutoCancel(false)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(declineIntent)
            .addAction(acceptIntent)
            .setFullScreenIntent(buildFullscreenPendingIntent(notification), true)
            .setContentIntent(buildPendingIntent(notification))
            .setDeleteIntent(
                null
            ).setColorized(false)
    }

    /**
     * Builds from the base builder rather than from createNotificationBuilder, so this variant has
     * no accept or decline actions and no full-screen intent. setOnlyAlertOnce keeps repeated
     * updates silent. The channel is created before notify because Android 8 and later does not
     * show a post to a missing channel. The built Notification is also returned to the caller.
     */
    override fun updateNotification(notification: SkylexNotification.CallNotification): Notification {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val updatedNotification = super.createNotificationBuilder(notification)
            .setContentTitle(notification.title)
            .setContentText(
                context.getString(
                    R.string.notification_call_body_in_progress
                )
            )
            .setOngoing(true)
            .setAutoCancel(false)
            .setCategory(Notification.CATEGORY_CALL)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setPriority(Notification.PRIORITY_HIGH)
            .setContentIntent(buildPendingIntent(notification))
            .setOnlyAlertOnce(true)
            .setWhen(System.currentTimeMillis())
            .build()
        createChannelIfNeeded(nm, channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        nm.notify(notificationId, updatedNotification)
        return updatedNotification
    }

    // Tints the base large icon with the accent color
    override fun largeIconBitmap(): Bitmap? {
        // A null base bitmap yields null. Otherwise the icon is drawn into a new ARGB_8888 bitmap
        // of the same size, and the base bitmap is left unchanged.
        return super.largeIconBitmap()?.run {
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawBitmap(this, 0f, 0f, largeIconPaint)
            result
        }
    }

    /**
     * With a fixed request code and FLAG_UPDATE_CURRENT, each rebuild reuses the same broadcast
     * PendingIntent and replaces its extras. FLAG_IMMUTABLE stops the party that sends it from
     * changing them.
     */
    private fun createDeclineIntent(): PendingIntent {
        return PendingIntent.getBroadcast(
            context, 0,
            CallActionReceiver.getDeclineIntent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createAcceptIntent(notification: SkylexNotification.CallNotification): PendingIntent {
        val data = NotificationData.CallData(
            notification.callerId,
            notification.roomId,
            true,
            notification.messageData
        )
        val intent = Intent(context, CallActivity::class.java).apply {
            // If CallActivity already sits at the top of the task, it receives this intent through
            // onNewIntent instead of starting a second instance. If an instance is lower in the
            // task, the activities above it are cleared.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("notification_data", data)
        }

        // The fixed request code makes every call share one accept PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its extras with the latest call's data.
        return PendingIntent.getActivity(
            context,
            1,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}

/**
 * Because notificationId returns this fixed value, each post from updateNotification replaces the
 * previous call notification instead of adding another one.
 */
const val CALL_NOTIFICATION_ID: Int = 121
const val CALL_NOTIFICATION_CHANNEL_ID: String = "channel_12"
const val CALL_NOTIFICATION_CHANNEL_NAME: String = "Skylex Call Channel"
