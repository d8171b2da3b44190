/*
 * Plays one audio message at a time with a single MediaPlayer and publishes changes of PlayerState
 * to AudioPlayProgressChannel. handleAudio acts as a play/pause button keyed by message id: it
 * starts, pauses, resumes or switches to another message. Playback starts only when asynchronous
 * preparation calls onPrepared, which starts the player and a ticker that pushes position and
 * percent. Most transitions set the private state field, call the MediaPlayer and then publish
 * through updateState.
 */
package com.prilebex.skylex_app.base.utils.audio

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.prilebex.base.utils.DispatchersProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val DEFAULT_MAX_PROGRESS = 100

/**
 * Ticker interval in milliseconds between progress updates.
 */
private const val PROGRESS_PERIOD = 16L

/**
 * Not thread safe
 */
class AudioPlayerHelper(
    private val audioPlayProgressChannel: AudioPlayProgressChannel,
    private val dispatchersProvider: DispatchersProvider
) : MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Created once and reused across messages through reset; this helper is its prepared and
     * completion listener.
     */
    private var mediaPlayer: MediaPlayer = MediaPlayer().apply {
        setAudioAttributes(AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build())
        isLooping = false
        setOnPreparedListener(this@AudioPlayerHelper)
        setOnCompletionListener(this@AudioPlayerHelper)
    }
    /**
     * Placeholder job so cancel can be called before any progress job has started.
     */
    private var progressJob: Job = Job()
    private var state: PlayerState = PlayerState.Idle("", true, 0)

    private fun getAudioProgressPercent(): Int {
        // Example: position 1500 ms of duration 6000 ms gives 0.25 × 100 = 25; the float division
        // keeps the fraction that integer division would drop.
        val percent = ((mediaPlayer.currentPosition.toFloat() / mediaPlayer.duration)) * DEFAULT_MAX_PROGRESS
        return percent.toInt()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Skips preparation that finishes after the state has left Playing, such as a pause or
        // stop issued during prepareAsync.
        if (state !is PlayerState.Playing) return
        mp?.start()
        startProgressJob()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        progressJob.cancel()
        // Keeps the finished message's id and duration so subscribers still see which message
        // ended.
        state = PlayerState.Idle(state.messageId, true, state.duration)
        updateState()
    }

    fun handleAudio(request: PlayAudioRequest) {
        // The same message toggles play and pause; a different message publishes the current one
        // as Idle and then starts the new one.
        when (val state = state) {
            is PlayerState.Idle -> {
                playAudio(request)
            }
            is PlayerState.Paused -> {
                val messageId = state.messageId
                if (messageId == request.messageId) {
                    this.state = PlayerState.Playing(state.info)
                    updateState()
                    mediaPlayer.start()
                    startProgressJob()
                } else {
                    mediaPlayer.pause()
                    progressJob.cancel()
                    this.state = PlayerState.Idle(this.state.messageId, false, this.state.duration)
                    updateState()
                    playAudio(request)
                }
            }
            is PlayerState.Playing -> {
                // The ticker stops before the pause so no later tick republishes a Playing state.
                progressJob.cancel()
                mediaPlayer.pause()

                val messageId = state.messageId
                if (messageId == request.messageId) {
                    this.state = PlayerState.Paused(state.info)
                    updateState()
                } else {
                    this.state = PlayerState.Idle(this.state.messageId, false, this.state.duration)
                    updateState()
                    playAudio(request)
                }
            }
        }
    }

    fun stopAudio() {
        progressJob.cancel()
        mediaPlayer.stop()
        state = PlayerState.Idle(state.messageId, true, state.duration)
        updateState()
    }

    fun toggleActiveState() {
        val state = state
        when (state) {
            is PlayerState.Idle -> {  }
            is PlayerState.Paused -> {
                this.state = PlayerState.Playing(state.info)
                updateState()
                mediaPlayer.start()
                startProgressJob()
            }
            is PlayerState.Playing -> {
                progressJob.cancel()
                mediaPlayer.pause()

                this.state = PlayerState.Paused(state.info)
                updateState()
            }
        }
    }

    /**
     * Unlike the other transitions, this clears the channel instead of publishing the new state.
     */
    fun release() {
        progressJob.cancel()
        audioPlayProgressChannel.clear()
        try {
            state = PlayerState.Idle(state.messageId, true, state.duration)
            // stop throws in some player states, such as after reset, so runCatching lets release
            // still run.
            runCatching { mediaPlayer.stop() }
            mediaPlayer.release()
        } catch (ignored: Exception) {
        }
    }

    fun pause() {
        try {
            progressJob.cancel()
            // Idle is republished with its second flag false, Paused stays unchanged, and only
            // Playing touches the player.
            this.state = when (val state = state) {
                is PlayerState.Idle -> PlayerState.Idle(state.messageId, false, state.duration)
                is PlayerState.Paused -> state
                is PlayerState.Playing -> {
                    mediaPlayer.pause()
                    PlayerState.Paused(state.info)
                }
            }
            updateState()
        } catch (ignored: Exception) {
        }
    }

    private fun playAudio(request: PlayAudioRequest) {
        // reset returns the player to its idle state so a new data source can be set.
        mediaPlayer.reset()
        // An empty path leaves the player reset and the state unchanged, so nothing is published.
        if (request.audioPath.isNotEmpty()) {
            mediaPlayer.setDataSource(request.audioPath)
            state = PlayerState.Playing(AudioAttachmentInfo(
                request.messageId, request.audioPath, 0, 0,
                request.senderName, request.messageTime, request.audioDuration
                )
            )
            // onPrepared starts playback and the ticker once preparation finishes.
            mediaPlayer.prepareAsync()
        }
    }

    private fun startProgressJob() {
        progressJob.cancel()
        // GlobalScope is not tied to any lifecycle, so this job is cancelled explicitly on pause,
        // stop, completion and release.
        progressJob = GlobalScope.launch {
            withContext(dispatchersProvider.main()) {
                // With an initial delay of 0 the ticker fires at once and then every
                // PROGRESS_PERIOD ms, collected on the dispatcher from dispatchersProvider.main().
                ticker(PROGRESS_PERIOD, 0).consumeAsFlow().collect {
                    sendProgressInChannel()
                }
            }
        }
    }

    /**
     * Updates only progress and position of the Playing info and does nothing if the state has
     * left Playing since the tick.
     */
    private fun sendProgressInChannel() = state.let { state ->
        if (state !is PlayerState.Playing) return@let

        this.state = state.copy(
            info = state.info.copy(
                progressPercent = getAudioProgressPercent(),
                currentPosition = mediaPlayer.currentPosition
            )
        )
        updateState()
    }

    private fun updateState() {
        audioPlayProgressChannel.onProgressChanged(state)
    }
}
