/*
 * Keeps one AudioPlayerHelper per Koin scope id in a process-wide map, so separate chat screens
 * can play audio independently. play and toggleActiveState create a player lazily from the named
 * scope. pause and stopAudio act only on an existing player and ignore unknown scopes. release
 * must be called when a scope ends, so its player is released and dropped from the map.
 */
package com.prilebex.skylex_app.features.chat.utils

import com.prilebex.skylex_app.base.utils.audio.AudioPlayerHelper
import com.prilebex.skylex_app.base.utils.audio.PlayAudioRequest
import org.koin.core.context.KoinContextHandler

object AudioPlayerHolder {

    private val players = hashMapOf<String, AudioPlayerHelper>()

    fun play(scope: String, request: PlayAudioRequest) {
        getPlayerByScope(scope).handleAudio(request)
    }

    fun toggleActiveState(scope: String) {
        getPlayerByScope(scope).toggleActiveState()
    }

    fun release(scope: String) {
        players[scope]?.release()
        players.remove(scope)
    }

    fun pause(scope: String) {
        players[scope]?.pause()
    }

    fun stopAudio(scope: String) {
        players[scope]?.stopAudio()
    }

    /**
     * Koin's getScope throws if no scope with this id has been created, so the caller's scope must
     * exist before the first play or toggle.
     */
    private fun getPlayerByScope(scope: String): AudioPlayerHelper {
        var player = players[scope]
        if (player == null) {
            player = KoinContextHandler.get()
                .getScope(scope)
                .get<AudioPlayerHelper>()
            players[scope] = player
        }
        return player
    }
}
