/*
 * Builds and posts Android notifications for one SkylexNotification subtype, leaving subclasses to
 * supply the extra data and to override ids, channel, sound and icon. Each posting path gets a
 * NotificationCompat builder, makes sure the channel exists, then calls notify. showNotification
 * posts under notificationId (10 by default) unless given another id, while updateNotification
 * posts under the room id's hash and alerts only once. The builder wires a tap intent to
 * MainActivity and a delete broadcast through NotificationDeleteReceiver, each with a request code
 * from the room id hash. A full-screen intent to CallActivity is built here, but the base builder
 * does not attach it.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.call.CallActivity
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.notifications.NotificationDeleteReceiver
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

private const val DEFAULT_NOTIFICATION_ID = 10
private const val DEFAULT_CHANNEL_ID = "channel_10"
private const val DEFAULT_CHANNEL_NAME = "Skylex Channel"

abstract class BaseNotificationStrategy<T : SkylexNotification>(protected val context: Context) {
    open val notificationId: Int
        get() = DEFAULT_NOTIFICATION_ID
    open val channelId: String
        get() = DEFAULT_CHANNEL_ID
    open val channelName: String
        get() = DEFAULT_CHANNEL_NAME
    open val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    open val largeIcon: Int = R.mipmap.ic_launcher

    /**
     * The default id is read from notificationId at call time, so calls for different rooms
     * replace one another under that single id.
     */
    open fun showNotification(notification: T, id: Int = notificationId) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = createNotification(notification)
        // From API 26 the channel must exist before notify or nothing is shown; creating an
        // existing channel id again does not add a second channel.
        createChannelIfNeeded(notificationManager, channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        notificationManager.notify(id, notification)
    }

    open fun updateNotification(notification: T): Notification {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builtNotification = createNotificationBuilder(notification)
            .setOnlyAlertOnce(true)
            .build()
        createChannelIfNeeded(notificationManager, channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        // Keyed by the room id hash, so each room keeps one notification that later updates
        // replace, and setOnlyAlertOnce keeps those replacements from alerting again.
        notificationManager.notify(notification.roomId.hashCode(), builtNotification)
        return builtNotification
    }

    open fun groupNotifications(notifications: List<T>) {
        // An empty list shows nothing; otherwise only the first entry is posted, under the default
        // id.
        val notification = notifications.firstOrNull() ?: return
        showNotification(notification)
    }

    open fun createNotification(notification: T): Notification {
        return createNotificationBuilder(notification).build()
    }

    /**
     * The body passes through removeSenderName, so "Ann: hello" displays as "hello"; the title is
     * used as given.
     */
    open fun createNotificationBuilder(notification: T): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_logo)
            .setLargeIcon(largeIconBitmap())
            .setContentTitle(notification.title)
            .setContentText(removeSenderName(notification.body))
            .setColor(context.color(R.color.colorPrimary))
            .setColorized(true)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setDefaults(Notification.DEFAULT_ALL)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentIntent(buildPendingIntent(notification))
            .setDeleteIntent(buildDeletePendingIntent(notification))
    }

    open fun createChannelIfNeeded(nm: NotificationManager, channelId: String, channelName: String, importance: Int) {
        // Channels exist only from API 26 (O); below that this does nothing and the builder's
        // sound and defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            nm.createNotificationChannel(notificationChannel)
        }
    }

    open fun largeIconBitmap(): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, largeIcon) ?: return null
        // A BitmapDrawable already wraps a bitmap and is returned as is; other drawables are
        // rendered into a new ARGB_8888 bitmap.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Bounds win when set, otherwise the intrinsic size: a drawable with empty bounds and a
        // 192x192 intrinsic size gives a 192x192 bitmap.
        val bitmap = Bitmap.createBitmap(
            if (drawable.bounds.isEmpty) drawable.intrinsicWidth else drawable.bounds.width(),
            if (drawable.bounds.isEmpty) drawable.intrinsicHeight else drawable.bounds.height(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    open fun buildPendingIntent(notification: T): PendingIntent {
        val data = createNotificationExtraData(notification)
        val intent = Intent(context, MainActivity::class.java)
            .apply {
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it
                // this intent instead of stacking another instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("notification_data", data)
            }

        // Request code per room, so each notification keeps its own extra data
        return PendingIntent.getActivity(
            context,
            notification.roomId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    open fun buildFullscreenPendingIntent(notification: T): PendingIntent {
        val data = createNotificationExtraData(notification)
        val intent = Intent(context, CallActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("notification_data", data)
            }

        // Request code 0 is the same on every call, so FLAG_UPDATE_CURRENT replaces the extras of
        // the one CallActivity PendingIntent each time.
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    open fun buildDeletePendingIntent(notification: T): PendingIntent {
        val deletePendingIntent =
            NotificationDeleteReceiver.getDeleteIntent(notification.roomId)
        // Request code per room, so each room's delete intent keeps its own room id
        return PendingIntent.getBroadcast(
            context,
            notification.roomId.hashCode(),
            deletePendingIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Subclasses build the payload stored under the "notification_data" extra of both the tap and
     * full-screen intents.
     */
    abstract fun createNotificationExtraData(notification: T): NotificationData

    open fun cancel() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels only the notificationId slot; notifications posted under a room hash or a custom
        // id stay visible.
        notificationManager.cancel(notificationId)
    }

    // Drops a leading "sender:" prefix from the message text
    fun removeSenderName(message: String): String {
        var message = message
        if (message.contains(":")) {
            // limit = 2 splits at the first colon only: "Ann: a:b" gives ["Ann", " a:b"] and
            // returns "a:b"; text without a colon is just trimmed.
            val chunks = message.split(":", limit = 2)
            message = if (chunks.size > 1) chunks[1].trim() else chunks[0].trim()
        } else {
            message = message.trim()
        }
        return message
    }

}
