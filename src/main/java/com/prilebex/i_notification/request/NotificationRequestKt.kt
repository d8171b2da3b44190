@file:JvmName("NotificationRequestKt")

package com.prilebex.i_notification.request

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
