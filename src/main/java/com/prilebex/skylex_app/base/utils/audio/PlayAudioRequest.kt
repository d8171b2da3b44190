/*
 * Bundles one audio message's id, file path, sender, time and duration.
 */
package com.prilebex.skylex_app.base.utils.audio

data class PlayAudioRequest(
    val messageId: String,
    val audioPath: String,
    val senderName: String,
    val messageTime: String,
    val audioDuration: Long
)
