/*
 * Wraps the system AudioManager to read and flip microphone mute and speakerphone, to reset both
 * to off, and to set the audio mode for each call type. The switch methods write the negated value
 * and then return what the AudioManager reports afterwards, so callers get the resulting state.
 */
package com.prilebex.skylex_app.base.utils.audio

import android.content.Context
import android.media.AudioManager

class AudioManagerHelper(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun isMicrophoneMuted(): Boolean {
        return audioManager.isMicrophoneMute
    }

    fun isSpeakerphoneOn(): Boolean {
        return audioManager.isSpeakerphoneOn
    }

    @Suppress("DEPRECATION")
    fun switchMicrophone(): Boolean {
        audioManager.isMicrophoneMute = !audioManager.isMicrophoneMute
        return audioManager.isMicrophoneMute
    }

    fun switchSpeakerphone(): Boolean {
        audioManager.isSpeakerphoneOn = !audioManager.isSpeakerphoneOn
        return audioManager.isSpeakerphoneOn
    }

    fun onDefault() {
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = false
    }

    fun setOutcomingCallMode() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun setIncomingCallMode() {
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    fun setNormalCallMode() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun setVideoCallMode() {
        audioManager.mode = AudioManager.MODE_NORMAL
        // Video calls use normal mode with the speakerphone forced on; the check keeps an
        // already-on speaker from being toggled off.
        if (!isSpeakerphoneOn()) {
            switchSpeakerphone()
        }
    }
}
