// Stand-in for Twilio Video's entry point: rooms live in this process, so two connections to one room name see each other; nothing is captured, sent or rendered.
package com.twilio.video

import android.content.Context
import android.os.Handler
import android.os.Looper

object Video {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val rooms = mutableMapOf<String, MutableList<Room>>()

    fun connect(context: Context, connectOptions: ConnectOptions, roomListener: Room.Listener): Room {
        val room = Room(connectOptions.roomName, connectOptions.videoTracks, roomListener)
        mainHandler.post {
            // An empty token is the only failure here, while Twilio checks the token with its
            // server and also fails an invalid or expired one.
            if (connectOptions.accessToken.isEmpty()) {
                room.listener.onConnectFailure(room, TwilioException("empty access token"))
                return@post
            }
            val others = rooms.getOrPut(room.name) { mutableListOf() }.toList()
            others.forEach { room.remotes[it] = it.seenBy() }
            rooms.getValue(room.name) += room
            room.listener.onConnected(room)
            others.forEach { other ->
                val participant = room.seenBy()
                other.remotes[room] = participant
                other.listener.onParticipantConnected(other, participant)
                // Automatic subscription: the new participant's video reaches the others at once.
                participant.remoteVideoTracks.forEach { publication ->
                    participant.listener?.onVideoTrackSubscribed(participant, publication, publication.remoteVideoTrack!!)
                }
            }
        }
        return room
    }

    internal fun leave(room: Room) {
        mainHandler.post {
            if (rooms[room.name]?.remove(room) != true) return@post
            room.remotes.clear()
            room.listener.onDisconnected(room, null)
            rooms.getValue(room.name).forEach { other ->
                other.remotes.remove(room)?.let { other.listener.onParticipantDisconnected(other, it) }
            }
        }
    }
}

class Room internal constructor(
    val name: String,
    internal val videoTracks: List<LocalVideoTrack>,
    internal val listener: Listener
) {
    internal val remotes = linkedMapOf<Room, RemoteParticipant>()

    val remoteParticipants: List<RemoteParticipant> get() = remotes.values.toList()

    fun disconnect() = Video.leave(this)

    /** This room's participant as another participant of the room sees it. */
    internal fun seenBy() =
        RemoteParticipant(videoTracks.map { RemoteVideoTrackPublication(RemoteVideoTrack(), true) })

    interface Listener {
        fun onConnected(room: Room)
        fun onConnectFailure(room: Room, twilioException: TwilioException)
        fun onReconnecting(room: Room, twilioException: TwilioException)
        fun onReconnected(room: Room)
        fun onDisconnected(room: Room, twilioException: TwilioException?)
        fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant)
        fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant)
        fun onRecordingStarted(room: Room)
        fun onRecordingStopped(room: Room)
    }
}

class ConnectOptions private constructor(
    internal val accessToken: String,
    internal val roomName: String,
    internal val videoTracks: List<LocalVideoTrack>
) {
    class Builder(private val accessToken: String) {
        private var roomName = ""
        private var videoTracks: List<LocalVideoTrack> = emptyList()

        fun videoTracks(videoTracks: List<LocalVideoTrack>) = apply { this.videoTracks = videoTracks }
        /**
         * The audio tracks are dropped here, while Twilio publishes them to the room.
         */
        fun audioTracks(audioTracks: List<LocalAudioTrack>) = this
        fun preferAudioCodecs(codecs: List<AudioCodec>) = this
        fun preferVideoCodecs(codecs: List<VideoCodec>) = this
        /**
         * The flag is ignored and subscription is always automatic here, while Twilio leaves
         * remote tracks unsubscribed when it is false.
         */
        fun enableAutomaticSubscription(enable: Boolean) = this
        fun roomName(roomName: String) = apply { this.roomName = roomName }
        fun encodingParameters(encodingParameters: EncodingParameters) = this
        fun build() = ConnectOptions(accessToken, roomName, videoTracks)
    }
}

abstract class AudioCodec
abstract class VideoCodec
class IsacCodec : AudioCodec()
class Vp8Codec : VideoCodec()
class EncodingParameters(maxAudioBitrate: Int, maxVideoBitrate: Int)

class TwilioException(message: String) : Exception(message)
