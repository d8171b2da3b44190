/*
 * Wraps one Twilio Video room connection for a call and turns its events into the three callbacks
 * passed to the constructor. startVideoCall connects with the local tracks and hands
 * videoRoomListener to Twilio. From then on, the listener keeps currentVideoRoom pointed at the
 * live Room as events arrive and attaches participantListener to remote participants.
 * participantListener forwards each subscribed remote video track. roomId,
 * amountOfRemoteParticipant and endCall all read the room references, so they return "", 0 or do
 * nothing until startVideoCall has run.
 */
package com.prilebex.i_calls.video

import android.content.Context
import com.prilebex.i_auth.AuthInteractor
import com.twilio.video.ConnectOptions
import com.twilio.video.EncodingParameters
import com.twilio.video.IsacCodec
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.Vp8Codec
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor callbacks run from inside Twilio listener methods. disconnectedCallback fires
 * both on a failed connect and on a normal disconnect, so it cannot tell the two apart from its
 * Room argument alone.
 */
class VideoCallClientHolder(
    private val authInteractor: AuthInteractor,
    private val context: Context,
    private val disconnectedCallback: (Room) -> Unit,
    private val participantDisconnectedCallback: (Room) -> Unit,
    private val remoteVideoTrackListener: (RemoteVideoTrack) -> Unit
) {

    /**
     * Set by onConnected and refreshed by every later room event. It is cleared only in
     * onDisconnected.
     */
    private var currentVideoRoom: Room? = null
    /**
     * Written only by startVideoCall. endCall falls back to it while onConnected has not yet
     * filled currentVideoRoom.
     */
    private var connectingVideoRoom: Room? = null
    private val initRunning = AtomicBoolean(false)

    /**
     * Get roomId. If the current room is null, just return an empty string
     */
    val roomId: String
        get() = currentVideoRoom?.name ?: ""

    suspend fun createRoomAndGetAccessToken() {

    }

    /**
     * Returns as soon as Twilio starts connecting, and the outcome arrives later through
     * videoRoomListener. Automatic subscription is on, so remote tracks reach
     * onVideoTrackSubscribed without an explicit subscribe call. ISAC and VP8 are listed as the
     * preferred codecs, and both maximum bitrates are passed as zero.
     */
    fun startVideoCall(
        accessToken: String,
        roomName: String,
        localVideoTrack: LocalVideoTrack,
        localAudioTrack: LocalAudioTrack,
    ) {
        // The returned Room is kept apart from currentVideoRoom so endCall can stop it while it is
        // still connecting.
        connectingVideoRoom = Video.connect(
            context,
            ConnectOptions.Builder(accessToken)
                .videoTracks(listOf(localVideoTrack))
                .audioTracks(listOf(localAudioTrack))
                .preferAudioCodecs(listOf(IsacCodec()))
                .preferVideoCodecs(listOf(Vp8Codec()))
                .enableAutomaticSubscription(true)
                .roomName(roomName)
                .encodingParameters(EncodingParameters(0, 0))
                .build(),
            videoRoomListener,
        )
    }

    /**
     * Try to end the current video call, if there is one.
     */
    fun endCall() {
        (currentVideoRoom ?: connectingVideoRoom)?.disconnect()
    }

    /**
     * Yields 0 when there is no current room, for example before onConnected or after
     * onDisconnected.
     */
    val amountOfRemoteParticipant: Int
        get() = currentVideoRoom?.remoteParticipants?.size ?: 0

    fun addRemoteVideoTrack() {}

    /**
     * Built during construction, so it already exists when startVideoCall passes it to
     * Video.connect. It refers to participantListener, which is declared below it, but only inside
     * callback bodies that run later, by which time that field is initialized.
     */
    private val videoRoomListener = object : Room.Listener {

        // Only the first remote participant already present at connect time is given
        // participantListener here. Anyone who joins later is attached in onParticipantConnected.
        override fun onConnected(room: Room) {
            currentVideoRoom = room
            // Attach to the first participant already in the room and show its subscribed video track
            room.remoteParticipants.firstOrNull()?.apply {
                setListener(participantListener)
                // A published track that is not yet subscribed is skipped here. Once subscribed,
                // it reaches remoteVideoTrackListener through onVideoTrackSubscribed instead.
                remoteVideoTracks.firstOrNull()?.takeIf { it.isTrackSubscribed }?.remoteVideoTrack?.let {
                    remoteVideoTrackListener(it)
                }

            }
        }

        // currentVideoRoom is never set on this path, so roomId stays "" while the callback runs.
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            disconnectedCallback.invoke(room)
        }

        // Keeping the reference during a reconnect lets endCall disconnect this Room rather than
        // fall back to connectingVideoRoom.
        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            currentVideoRoom = room
        }

        override fun onReconnected(room: Room) {
            // Restores the same reference once the connection is back, so the getters and endCall
            // keep working on it.
            currentVideoRoom = room
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            // Cleared before the callback runs, so code in the callback that reads roomId or
            // amountOfRemoteParticipant sees "" and 0.
            currentVideoRoom = null
            disconnectedCallback.invoke(room)
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            // Apparently someone connected to us
            currentVideoRoom = room
            // Without this listener, the new participant's video subscriptions would never reach
            // remoteVideoTrackListener.
            remoteParticipant.setListener(participantListener)
        }

        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            currentVideoRoom = room
            // Fires for each participant that leaves, and the callback gets only the Room, not
            // which participant left.
            participantDisconnectedCallback.invoke(room)
        }

        override fun onRecordingStarted(room: Room) {
            // Recording events only refresh the stored Room reference.
            currentVideoRoom = room
        }

        override fun onRecordingStopped(room: Room) {
            currentVideoRoom = room
        }
    }

    /**
     * Of all these callbacks, only onVideoTrackSubscribed acts. Every audio, data and other video
     * event is received and ignored.
     */
    private val participantListener = object : RemoteParticipant.Listener {
        override fun onAudioTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
        ) {
        }

        override fun onAudioTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
        ) {
        }

        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack,
        ) {
        }

        override fun onAudioTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            twilioException: TwilioException,
        ) {
        }

        override fun onAudioTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack,
        ) {
        }

        override fun onAudioTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
        ) {
        }

        override fun onAudioTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
        ) {
        }

        override fun onDataTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            twilioException: TwilioException,
        ) {
        }

        override fun onDataTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
        ) {
        }

        override fun onDataTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack,
        ) {
        }

        override fun onDataTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
        ) {
        }

        override fun onDataTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack,
        ) {
        }

        override fun onVideoTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
        ) {
        }

        override fun onVideoTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
        ) {
        }

        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack,
        ) {
            // Fires for every remote video track subscribed on any participant that carries this
            // listener, including tracks subscribed after onConnected.
            remoteVideoTrackListener(remoteVideoTrack)
        }

        override fun onVideoTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            twilioException: TwilioException,
        ) {
        }

        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack,
        ) {
        }

        override fun onVideoTrackDisabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
        ) {
        }

        override fun onVideoTrackEnabled(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
        ) {
        }
    }
}
