/*
 * Callback that lets a chat row receive audio playback state updates.
 */
package com.prilebex.skylex_app.features.chat.controller

import com.prilebex.skylex_app.base.utils.audio.PlayerState

interface AudioAttachment {

    fun onAudioProgressUpdate(progress: PlayerState)

}
