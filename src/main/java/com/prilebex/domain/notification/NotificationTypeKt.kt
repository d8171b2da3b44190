@file:JvmName("NotificationTypeKt")

package com.prilebex.domain.notification

/**
 * Keep these equal to NotificationType.toValue codes. JvmName keeps Java calls as
 * NotificationTypeKt.
 */
const val NOTIFICATION_TYPE_DEFAULT = 0          //Default notification type
const val NOTIFICATION_TYPE_MISSED_CALL = 1
const val NOTIFICATION_TYPE_SUPPORT_MESSAGE = 2
const val NOTIFICATION_TYPE_VIDEO_CALL = 3
const val NOTIFICATION_TYPE_VIDEO_CALL_DECLINED = 4  //Call declined
