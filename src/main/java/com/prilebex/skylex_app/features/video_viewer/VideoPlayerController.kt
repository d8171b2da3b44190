/*
 * Plays a video attachment through a MediaPlayer that renders into a TextureView, with a seek bar,
 * a play/pause button, two timestamps and a loader. `bind` must be called first, because the
 * lifecycle observer's `onCreate` creates the player and installs the surface listener. Once the
 * surface texture exists, the data source is set and prepared asynchronously, and on prepare the
 * view is scaled and playback starts or waits for `onStart`. A main-thread ticker job copies the
 * player position into the seek bar, and `onStop`/`onStart` pause and resume both the job and
 * playback.
 */
package com.prilebex.skylex_app.features.video_viewer

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.prilebex.base.message.MessageController
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.makeGone

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

class VideoPlayerController(
    private val videoView: TextureView,
    private val textLeft: TextView,
    private val textRight: TextView,
    private val playButton: ImageView,
    private val seekBar: AppCompatSeekBar,
    private val loader: View,
    private val controlsView: View,
    private val videoAttachment: MessageAttachment,
    private val messageController: MessageController,
) {

    /**
     * Both checks read the mutable `orientation` field at call time, so `rotate` changes what they
     * return.
     */
    private val isPortraitOrientation
        get() = orientation is VideoOrientation.Portrait

    private val isLandscapeLeftOrientation
        get() = orientation is VideoOrientation.LandscapeLeft

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set in `onStop` when playing, or when preparation finishes while stopped; `onStart` consumes
     * and clears it.
     */
    private var wasPlayingOnStop: Boolean = false
    /**
     * True between `onStop` and `onStart`; lets the prepare callback defer starting playback.
     */
    private var isStopped: Boolean = false
    /**
     * Keeps `setDataSource` from running twice on one player when the surface texture becomes
     * available again; reset in `onCreate` with each new player.
     */
    private var isDataSourceSet: Boolean = false
    private val seekBarChangeListener: OnSeekBarChangeListener = VideoSeekListener()
    private val surfaceTextureListener: SurfaceTextureListener = VideoSurfaceListener()
    private val lifecycleObserver: LifecycleObserver = FragmentLifecycleObserver()
    /**
     * Stays Loading until prepared and returns to Loading after a playback error, which makes taps
     * and the `onStop` pause skip the player.
     */
    private var playerState: PlayerState = PlayerState.Loading
    /**
     * Starts as a plain Job so `cancel` is always callable before the first ticker launch.
     */
    private var updateSeekBarJob: Job = Job()
    private var orientation: VideoOrientation = VideoOrientation.Portrait()

    /**
     * The observer goes on the view lifecycle, and a lifecycle already past CREATED replays the
     * missed callbacks to a newly added observer.
     */
    fun bind(fragment: Fragment) {
        fragment.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Does nothing before `onCreate` has made the player; the orientation is stored first because
     * the transform reads it.
     */
    fun rotate(orientation: VideoOrientation) {
        mediaPlayer ?: return
        this.orientation = orientation
        with(mediaPlayer!!) {
            adjustAspectRatioAndOrientation(videoWidth, videoHeight)
        }
    }

    /**
     * Stops the ticker, releases and clears the player so later safe calls become no-ops, then
     * drops the view listeners that reference this controller.
     */
    private fun onDestroy() {
        updateSeekBarJob.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        videoView.surfaceTextureListener = null
        videoView.setOnClickListener(null)
        playButton.setOnClickListener(null)
    }

    /**
     * Runs from the OnPreparedListener; the duration in milliseconds becomes the seek bar max, so
     * progress and `seekTo` share units.
     */
    private fun onMediaPlayerPrepared(mediaPlayer: MediaPlayer) {
        adjustAspectRatioAndOrientation(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
        loader.makeGone()
        seekBar.max = mediaPlayer.duration
        textRight.text = mediaPlayer.duration.toTimestamp()
        if (isStopped) {
            // Prepared while stopped: not started yet, so onStart starts playback. pause() is not
            // called, as it is invalid on a player that is only prepared.
            playButton.setImageResource(R.drawable.ic_play)
            playerState = PlayerState.Paused
            wasPlayingOnStop = true
        } else {
            launchUpdateSeekBarJob()
            startVideo()
        }
    }

    /**
     * Cancelling first keeps a single ticker running; since it runs in GlobalScope, these cancels
     * are what stop it.
     */
    private fun launchUpdateSeekBarJob() {
        updateSeekBarJob.cancel()
        // `startTimestampUpdates` launches a child of this job, so cancelling the job also cancels
        // the ticker collector.
        updateSeekBarJob = GlobalScope.launch(Dispatchers.Main) { startTimestampUpdates(this) }
    }

    /**
     * Fits the video inside the container without cropping. Example, portrait view 1080x1920 with
     * 1920x1080 video: ratio 0.5625, newHeight 607, 1920 > 607 so newWidth 1080, yOffset 656,
     * scaleX 1, scaleY ≈ 0.316.
     */
    private fun adjustAspectRatioAndOrientation(videoWidth: Int, videoHeight: Int) {
        // In landscape, width and height are swapped because the content is rotated afterwards.
        val containerWidth = if (isPortraitOrientation) videoView.width else videoView.height
        val containerHeight = if (isPortraitOrientation) videoView.height else videoView.width

        val aspectRatio = videoHeight.toDouble() / videoWidth
        val newWidth: Int
        var newHeight = (containerWidth * aspectRatio).toInt()
        if (containerHeight > newHeight) {
            newWidth = containerWidth
        } else {
            newWidth = (containerHeight / aspectRatio).toInt()
            newHeight = containerHeight
        }
        val xOffset = (containerWidth - newWidth) / 2
        val yOffset = (containerHeight - newHeight) / 2
        val matrix = Matrix().apply { videoView.getTransform(this) }
        matrix.reset()

        // The divisors are the view's own width and height in either orientation, since the
        // TextureView first stretches the video to its bounds.
        val scaleX = newWidth.toFloat() / if (isPortraitOrientation) containerWidth else containerHeight
        val scaleY = newHeight.toFloat() / if (isPortraitOrientation) containerHeight else containerWidth
        matrix.setScale(scaleX, scaleY)
        matrix.postTranslate(
            xOffset.toFloat(),
            yOffset.toFloat()
        )
        // Landscape rotates by the orientation's angle around a pivot on the view's diagonal,
        // sized from the swapped container side.
        if (!isPortraitOrientation) {
            val pivot: Float =
                (if (isLandscapeLeftOrientation) containerHeight.toFloat() else containerWidth.toFloat()) / 2f
            matrix.postRotate(orientation.angle, pivot, pivot)
        }
        videoView.setTransform(matrix)
        // A null player gives null here, so nothing is invalidated after release.
        if (mediaPlayer?.isPlaying == false) {
            // redraw so the new transform is shown while not playing
            videoView.invalidate()
        }
    }

    /**
     * Seeking to 0 after pausing makes the next start replay from the beginning.
     */
    private fun onVideoCompleted() {
        pauseVideo()
        mediaPlayer?.seekTo(0)
    }

    private fun switchControlsVisibility() {
        controlsView.visibility = when {
            controlsView.isVisible -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Paused starts playback; Playing pauses it.
     */
    private fun switchPlayState() {
        // Taps are ignored until the player is prepared, and after a playback error.
        if (playerState == PlayerState.Loading) return
        if (playerState == PlayerState.Playing) {
            pauseVideo()
        } else {
            startVideo()
        }
    }

    private fun pauseVideo() {
        mediaPlayer?.pause()
        // Syncs the seek bar at once instead of waiting for the next tick; a null player shows 0.
        seekBar.progress = mediaPlayer?.currentPosition ?: 0
        playButton.setImageResource(R.drawable.ic_play)
        playerState = PlayerState.Paused
    }

    private fun startVideo() {
        mediaPlayer?.start()
        playButton.setImageResource(R.drawable.ic_pause)
        playerState = PlayerState.Playing
    }

    /**
     * Example: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown as "02:05". Minutes are
     * not wrapped into hours, so 3725000 ms shows "62:05".
     */
    private fun Int.toTimestamp(): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(this.toLong())
        val seconds = TimeUnit.MILLISECONDS.toSeconds(this.toLong()) -
                TimeUnit.MINUTES.toSeconds(minutes)

        return String.format(Locale.getDefault(), "%s%02d:%02d", "", minutes, seconds)
    }

    private fun startTimestampUpdates(scope: CoroutineScope) {
        scope.launch {
            // Fires immediately, then every 500 ms, on the Main dispatcher inherited from the
            // scope. Setting progress here reaches `onProgressChanged` with `fromUser` false, so
            // the left text updates without seeking.
            ticker(delayMillis = 500, initialDelayMillis = 0)
                .consumeAsFlow()
                .collect { seekBar.progress = mediaPlayer?.currentPosition ?: 0 }
        }
    }

    private inner class VideoSurfaceListener : SurfaceTextureListener {

        /**
         * Each call attaches a new Surface, but the source and callbacks are set only on the first
         * call for a player.
         */
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            val surface = Surface(surfaceTexture)
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
            mediaPlayer?.let {
                it.setSurface(surface)
                if (isDataSourceSet) return@let
                isDataSourceSet = true
                it.setDataSource(
                    if (videoAttachment.localPath.isNotEmpty() && File(videoAttachment.localPath).exists()) {
                        videoAttachment.localPath
                    } else {
                        videoAttachment.remotePath
                    }
                )
                it.setOnPreparedListener { onMediaPlayerPrepared(it) }
                it.setOnCompletionListener { onVideoCompleted() }
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener; Loading blocks further taps.
                it.setOnErrorListener { _, _, _ ->
                    messageController.showToast(R.string.video_viewer_error)
                    playButton.setImageResource(R.drawable.ic_play)
                    playerState = PlayerState.Loading
                    loader.makeGone()
                    updateSeekBarJob.cancel()
                    return@setOnErrorListener true
                }
                // Returns at once; the prepared or error callback arrives later and clears the
                // loader.
                it.prepareAsync()
            }
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        /**
         * Returning true lets the TextureView release the SurfaceTexture itself.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    private inner class VideoSeekListener : OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                mediaPlayer?.seekTo(progress)
            }
            textLeft.text = progress.toTimestamp()
        }

        /**
         * Only the player is paused, and `playerState` stays Playing, so releasing the thumb
         * resumes playback.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            if (playerState == PlayerState.Playing) {
                mediaPlayer?.pause()
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if (playerState == PlayerState.Playing) {
                mediaPlayer?.start()
            }
        }

    }

    private inner class FragmentLifecycleObserver : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            // A new player for each view creation; resetting the flag lets the next available
            // surface set the source on it.
            mediaPlayer = MediaPlayer()
            isDataSourceSet = false
            videoView.surfaceTextureListener = surfaceTextureListener
            videoView.setOnClickListener { switchControlsVisibility() }
            playButton.setOnClickListener { switchPlayState() }
        }

        override fun onStart(owner: LifecycleOwner) {
            isStopped = false
            // The ticker starts even while Loading, so it runs across the prepare callback.
            launchUpdateSeekBarJob()
            // resume playback that was paused in onStop
            if (wasPlayingOnStop) {
                wasPlayingOnStop = false
                startVideo()
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            isStopped = true
            // Pausing is skipped while Loading, when the player is unprepared or in error.
            wasPlayingOnStop = playerState == PlayerState.Playing
            if (playerState != PlayerState.Loading) pauseVideo()
            updateSeekBarJob.cancel()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // The qualified call reaches the controller's `onDestroy` instead of recursing into
            // this override.
            this@VideoPlayerController.onDestroy()
            owner.lifecycle.removeObserver(this)
        }
    }
}
