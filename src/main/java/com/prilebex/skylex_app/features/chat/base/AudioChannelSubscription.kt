package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.PlayerState
import com.prilebex.skylex_app.view.AudioPanelState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow

/**
 * Подписывается на события [AudioPlayProgressChannel] и транслирует состояние плеера
 * в [vm.state.audioPanelState].
 */
internal class AudioChannelSubscription(
    private val channel: AudioPlayProgressChannel,
    private val vm: BaseChatRoomVm
) {

    suspend operator fun invoke() {
        // consumeAsFlow can be collected only once and cancels the channel when collection ends,
        // so this subscription owns the channel.
        channel.channel.consumeAsFlow().collect { state ->
            val newState: AudioPanelState = when (state) {
                is PlayerState.Idle -> if (state.resetToInitial) AudioPanelState.Closed
                                       else AudioPanelState.None
                is PlayerState.Playing -> AudioPanelState.Playing(
                    state.info.senderName,
                    state.info.messageTime,
                    state.messageId,
                    state.progressPercent
                )
                is PlayerState.Paused -> AudioPanelState.Paused(
                    state.info.senderName,
                    state.info.messageTime,
                    state.messageId,
                    state.progressPercent
                )
            }
            // One post per player event, so the panel follows every progress update in order.
            vm.state.audioPanelState.post(newState)
        }
    }
}
