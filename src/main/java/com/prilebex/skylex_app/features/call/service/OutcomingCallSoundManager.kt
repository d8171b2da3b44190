/*
 * Plays a looping outgoing-call tone through one MediaPlayer held in a field. start stops the
 * previous player before it builds and starts a new one, and stop releases the player and clears
 * the field.
 */
package com.prilebex.skylex_app.features.call.service

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

import com.prilebex.skylex_app.R

class OutcomingCallSoundManager(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null

    fun start() {
        // Releases any player left from an earlier start, so only one tone plays at a time.
        stop()
        mediaPlayer = createMediaPlayer(R.raw.outcoming_call).also {
            it.start()
        }
    }

    fun stop() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun createMediaPlayer(resId: Int): MediaPlayer {
        return MediaPlayer.create(context, resId).apply {
            // Looping keeps the tone playing until stop is called.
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
