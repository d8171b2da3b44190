/*
 * Holds one strategy instance per notification class, keyed by that notification's KClass. All
 * strategies are built once, with a Context injected from Koin.
 */
package com.prilebex.skylex_app.features.notifications.strategy

import android.content.Context

import com.prilebex.skylex_app.features.notifications.data.SkylexNotification

import kotlin.reflect.KClass

import org.koin.java.KoinJavaComponent

object NotificationStrategyStorage {

    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    /**
     * Reading context while this map is built resolves it from Koin, so Koin must be started
     * before the object is first accessed. Keys are exact KClass values, so a get with a
     * subclass's class returns null. The linked map keeps the listed order.
     */
    val notificationMap: Map<KClass<out Any>, BaseNotificationStrategy<out SkylexNotification>> = linkedMapOf(
        // Each notification type is handled by its own strategy
        SkylexNotification.EmptyNotification::class to
            EmptyStrategy(context),

        SkylexNotification.ChatNotification::class to
                ChatMessageStrategy(context = context),

        SkylexNotification.CallNotification::class to
            CallStrategy(context = context),

        SkylexNotification.MissedCallNotification::class to
            MissedCallStrategy(
                context = context
            ),

        SkylexNotification.SupportMessageNotification::class to
            SupportMessageStrategy(context = context),

        SkylexNotification.VideoCallNotification::class to
            VideoCallStrategy(
                context = context
            ),
    )
}
