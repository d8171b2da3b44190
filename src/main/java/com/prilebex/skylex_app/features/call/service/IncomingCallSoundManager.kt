package com.prilebex.skylex_app.features.call.service

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings

class IncomingCallSoundManager(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Calls stop() first so a repeated start never leaves an earlier looping player running.
     */
    fun start() {
        stop()
        // Only RINGER_MODE_SILENT skips playback; the vibrate mode still rings.
        if (isInSilentMode()) return
        val mediaUri = Settings.System.DEFAULT_RINGTONE_URI
        mediaPlayer = createMediaPlayer(mediaUri)
        mediaPlayer?.start()
    }

    fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun isInSilentMode(): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    private fun createMediaPlayer(resId: Uri): MediaPlayer? {
        // MediaPlayer.create returns null if the ringtone can't be prepared, so start() then plays
        // nothing.
        return MediaPlayer.create(context, resId)?.apply {
            // Loops until stop() is called.
            isLooping = true
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build()
            )
        }
    }
}
