/*
 * States of the audio playback panel. Playing and Paused carry the same message details and
 * progress, while Closed and None carry no data.
 */
package com.prilebex.skylex_app.view

sealed class AudioPanelState {
    object Closed : AudioPanelState()

    data class Playing(
        val senderName: String,
        val messageTime: String,
        val messageId: String,
        val progress: Float,
    ) : AudioPanelState()

    data class Paused(
        val senderName: String,
        val messageTime: String,
        val messageId: String,
        val progress: Float,
    ) : AudioPanelState()

    object None : AudioPanelState()
}
