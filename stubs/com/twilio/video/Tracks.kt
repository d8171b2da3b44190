// Stand-in for Twilio Video's tracks, participants and views: plain objects, nothing is captured or rendered.
package com.twilio.video

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** What a camera track reads frames from. */
interface VideoCapturer

class LocalVideoTrack private constructor(enabled: Boolean) {
    var isEnabled = enabled
        private set

    fun enable(enabled: Boolean) {
        isEnabled = enabled
    }

    fun addSink(videoView: VideoView) {}

    fun release() {}

    companion object {
        /**
         * Ignores context and videoCapturer and always returns a new track, while Twilio's create
         * returns null when the track cannot be made.
         */
        fun create(context: Context, enabled: Boolean, videoCapturer: VideoCapturer): LocalVideoTrack? =
            LocalVideoTrack(enabled)
    }
}

class LocalAudioTrack private constructor(enabled: Boolean) {
    var isEnabled = enabled
        private set

    fun enable(enabled: Boolean) {
        isEnabled = enabled
    }

    fun release() {}

    companion object {
        /**
         * Ignores context and always returns a new track, while Twilio's create returns null when
         * the audio track cannot be made.
         */
        fun create(context: Context, enabled: Boolean): LocalAudioTrack? = LocalAudioTrack(enabled)
    }
}

class RemoteVideoTrack internal constructor() {
    fun addSink(videoView: VideoView) {}
}

class RemoteAudioTrack internal constructor()
class RemoteDataTrack internal constructor()
class RemoteAudioTrackPublication internal constructor()
class RemoteDataTrackPublication internal constructor()

class RemoteVideoTrackPublication internal constructor(
    val remoteVideoTrack: RemoteVideoTrack?,
    val isTrackSubscribed: Boolean
)

class RemoteParticipant internal constructor(val remoteVideoTracks: List<RemoteVideoTrackPublication>) {
    internal var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onAudioTrackPublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onAudioTrackUnpublished(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onAudioTrackSubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack)
        fun onAudioTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, twilioException: TwilioException)
        fun onAudioTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication, remoteAudioTrack: RemoteAudioTrack)
        fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, remoteAudioTrackPublication: RemoteAudioTrackPublication)
        fun onDataTrackPublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication)
        fun onDataTrackUnpublished(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication)
        fun onDataTrackSubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack)
        fun onDataTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, twilioException: TwilioException)
        fun onDataTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteDataTrackPublication: RemoteDataTrackPublication, remoteDataTrack: RemoteDataTrack)
        fun onVideoTrackPublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onVideoTrackUnpublished(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onVideoTrackSubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack)
        fun onVideoTrackSubscriptionFailed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, twilioException: TwilioException)
        fun onVideoTrackUnsubscribed(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication, remoteVideoTrack: RemoteVideoTrack)
        fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
        fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, remoteVideoTrackPublication: RemoteVideoTrackPublication)
    }
}

class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var mirror = false

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
    }
}
