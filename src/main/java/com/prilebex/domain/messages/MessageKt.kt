@file:JvmName("MessageKt")

package com.prilebex.domain.messages

const val MESSAGE_TYPE_DEFAULT = 0

const val MESSAGE_TYPE_MISSED_CALL = 1

const val MESSAGE_TYPE_DONE_CALL = 2

const val MESSAGE_TYPE_VIDEO_CALL_START = 3

/**
 * These codes match MessageStatus.toValue and fromValue: Sent 0, Read 1, Uploading 2.
 */
const val STATUS_SENT = 0

const val STATUS_READ = 1

const val STATUS_UPLOADING = 2
