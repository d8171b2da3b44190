/*
 * Keeps the latest PlayerState in a conflated broadcast channel, so subscribers receive only the
 * newest state. findProgress reads that stored state for one message id and answers a fresh Idle
 * state when nothing is stored or another message owns it.
 */
package com.prilebex.skylex_app.base.utils.audio

import com.prilebex.base.utils.tryOffer
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel

class AudioPlayProgressChannel {
    private val conflatedChannel = ConflatedBroadcastChannel<PlayerState>()

    val channel: ReceiveChannel<PlayerState>
        get() {
            // Each read of this property opens a new subscription.
            return conflatedChannel.openSubscription()
        }

    fun onProgressChanged(newState: PlayerState) {
        conflatedChannel.tryOffer(newState)
    }

    fun findProgress(messageId: String): PlayerState {
        val storedState = conflatedChannel.valueOrNull ?: return PlayerState.Idle("", false, 0)
        return if (storedState.messageId != messageId) {
            PlayerState.Idle("", false, 0)
        } else {
            storedState
        }
    }

    fun clear() {
        conflatedChannel.tryOffer(PlayerState.Idle("", true, 0))
    }
}
