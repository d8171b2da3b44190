package com.prilebex.i_notification.request

/**
 * fcmToken is sent only when fcmTokens is empty.
 */
data class NotificationRecipient(
    val id: String, // user_id
    val fcmToken: String,
    val fcmTokens: List<String>,
    val unreadCount: Int
)
