/*
 * Immutable snapshot of one audio message's playback: identity, progress, position and display
 * details.
 */
package com.prilebex.skylex_app.base.utils.audio

data class AudioAttachmentInfo(
    val messageId: String,
    val audioPath: String,
    val progressPercent: Int,
    val currentPosition: Int,
    val senderName: String,
    val messageTime: String,
    val audioDuration: Long
)
