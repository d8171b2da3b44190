@file:JvmName("CallStrategyKt")

package com.prilebex.skylex_app.features.notifications.strategy

/**
 * The show and update paths share this id, so updates replace the notification instead of
 * stacking.
 */
const val CALL_NOTIFICATION_ID: Int = 121
const val CALL_NOTIFICATION_CHANNEL_ID: String = "channel_12"
const val CALL_NOTIFICATION_CHANNEL_NAME: String = "Skylex Call Channel"
