/*
 * Feeds audio playback state to one chat row, keyed by the messageId the row currently shows.
 * Progress states come from a channel resolved in a Koin scope named by scopeID. onViewAttached
 * starts collecting on the main dispatcher, and onViewDetached stops it. findAudioProgress gives a
 * one-off lookup of the stored state.
 */
package com.prilebex.skylex_app.features.chat.controller

import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.skylex_app.base.utils.audio.AudioPlayProgressChannel
import com.prilebex.skylex_app.base.utils.audio.PlayerState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.context.KoinContextHandler
import org.koin.core.inject

class AudioAttachmentViewController(
    scopeID: String = "",
    private val view: AudioAttachment
) : KoinComponent, CoroutineScope {

    private val dispatchersProvider: DispatchersProvider by inject()

    // Resolved from the scope identified by scopeID rather than the root scope
    private val audioPlayProgressChannel: AudioPlayProgressChannel by KoinContextHandler.get()
        .getScope(scopeID)
        .inject()

    /**
     * SupervisorJob keeps one failing collector from cancelling the scope itself.
     */
    private val job = SupervisorJob()

    /**
     * Built at construction, which forces dispatchersProvider to be injected then. View callbacks
     * run on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext = job + dispatchersProvider.main()

    var messageId: String = ""

    fun onViewAttached() {
        subscribeToProgress()
    }

    fun onViewDetached() {
        // cancelChildren leaves the job active, so a later onViewAttached can launch again.
        job.cancelChildren()
    }

    /**
     * Lookup for the current messageId, separate from the live subscription.
     */
    fun findAudioProgress(): PlayerState? {
        return audioPlayProgressChannel.findProgress(messageId)
    }

    private fun subscribeToProgress() {
        launch {
            // Each read of channel opens a subscription of its own, so every row gets every state;
            // states for other messages are skipped.
            audioPlayProgressChannel.channel.consumeAsFlow().collect { state ->
                if (state.messageId == messageId) {
                    view.onAudioProgressUpdate(state)
                }
            }
        }
    }

}
