/*
 * Models an audio player as idle, playing or paused, and gives every state the same message id,
 * path, progress, position and duration, so callers need not branch on the state. Playing and
 * Paused read these values from their AudioAttachmentInfo. Idle keeps only an id and a duration,
 * and reports zero progress and position.
 */
package com.prilebex.skylex_app.base.utils.audio

sealed class PlayerState {
    val messageId: String
        get() {
            return when (this) {
                is Idle -> messageID
                is Playing -> info.messageId
                is Paused -> info.messageId
            }
        }

    /**
     * Idle carries no file, so it yields an empty path rather than null.
     */
    val localPath: String
        get() {
            return when (this) {
                is Idle -> ""
                is Playing -> info.audioPath
                is Paused -> info.audioPath
            }
        }

    val progressPercent: Int
        get() {
            return when (this) {
                is Idle -> 0
                is Playing -> info.progressPercent
                is Paused -> info.progressPercent
            }
        }

    val currentPosition: Int
        get() {
            return when (this) {
                is Idle -> 0
                is Playing -> info.currentPosition
                is Paused -> info.currentPosition
            }
        }

    /**
     * Unlike Idle's other zero-valued properties, the duration comes from the Idle instance
     * itself.
     */
    val duration: Long
        get() {
            return when (this) {
                is Idle -> audioDuration
                is Playing -> info.audioDuration
                is Paused -> info.audioDuration
            }
        }

    data class Idle(
        val messageID: String,
        val resetToInitial: Boolean,
        val audioDuration: Long
    ) : PlayerState()


    data class Playing(val info: AudioAttachmentInfo) : PlayerState()

    data class Paused(val info: AudioAttachmentInfo) : PlayerState()
}
