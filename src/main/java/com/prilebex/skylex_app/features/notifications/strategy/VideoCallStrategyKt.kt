package com.prilebex.skylex_app.features.notifications.strategy

/**
 * Posting, updating and cancelling all use this id, so each call notification replaces the
 * previous one.
 */
const val VIDEO_CALL_NOTIFICATION_ID = 122

const val VIDEO_CALL_NOTIFICATION_CHANNEL_ID = "channel_13"

const val VIDEO_CALL_NOTIFICATION_CHANNEL_NAME = "Skylex Video Call Channel"
