/*
 * Caches one AudioRecordInteractor per Koin scope id and forwards recording commands and channel
 * access to it. Every call except release resolves the interactor lazily from the named scope.
 * Because of this, even stopRecording or cancelRecording on a fresh scope creates an interactor.
 * release cancels any recording through the cached interactor and removes it from the map.
 */
package com.prilebex.skylex_app.features.chat.utils

import com.prilebex.i_audio_record.AudioRecordInteractor
import com.prilebex.i_audio_record.utils.RecordResultEvent
import kotlinx.coroutines.channels.ReceiveChannel
import org.koin.core.context.KoinContextHandler
import java.io.File

object AudioRecordHolder {

    private val interactors = hashMapOf<String, AudioRecordInteractor>()

    /**
     * Suspends, so it must be called from a coroutine; the other forwarding calls are not
     * suspending.
     */
    suspend fun startRecording(scope: String) {
        getInteractorByScope(scope).startRecording()
    }

    fun stopRecording(scope: String) {
        getInteractorByScope(scope).stopRecording()
    }

    fun cancelRecording(scope: String) {
        getInteractorByScope(scope).cancelRecording()
    }

    fun getResultChannel(scope: String): ReceiveChannel<RecordResultEvent> {
        return getInteractorByScope(scope).resultChannel
    }

    fun getRecordTimerChannel(scope: String): ReceiveChannel<Long> {
        return getInteractorByScope(scope).recordTimer
    }

    /**
     * The interactor does the length check and deletion; its Boolean result is passed through
     * unchanged.
     */
    fun deleteAudioFileIfTooShort(scope: String, duration: Long, file: File): Boolean {
        return getInteractorByScope(scope).deleteAudioFileIfTooShort(duration, file)
    }

    /**
     * Calls cancelRecording, not stopRecording, on the cached interactor before removing it; an
     * unknown scope is ignored.
     */
    fun release(scope: String) {
        interactors[scope]?.cancelRecording()
        interactors.remove(scope)
    }

    /**
     * A missing entry is fetched from the Koin scope with this id and stored, so later calls for
     * that scope reuse the same interactor until release.
     */
    private fun getInteractorByScope(scope: String): AudioRecordInteractor {
        var player = interactors[scope]
        if (player == null) {
            player = KoinContextHandler.get()
                .getScope(scope)
                .get<AudioRecordInteractor>()
            interactors[scope] = player
        }
        return player
    }
}
