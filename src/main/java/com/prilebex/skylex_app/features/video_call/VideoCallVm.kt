/*
 * Runs one video call screen. Once permissions are granted it builds local camera and microphone
 * tracks and hands them to VideoCallsInteractor to answer, start or join a call in the room given
 * by the CallMode. It also copies the interactor's call-state flow into VideoCallState for the
 * view. The recipient's avatar and name load separately at first load. The tracks and the
 * isAudioTrackReleased flag are shared between the Ended-state handler and the end-call button, so
 * the audio track is released by whichever of them runs first. Accept, mute and video toggles do
 * nothing until onPermissionsGranted has created both tracks.
 */
package com.prilebex.skylex_app.features.video_call

import android.content.Context

import com.prilebex.base.utils.map
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_calls.video.CameraCapturerCompat
import com.prilebex.i_calls.video.CurrentVideoCallState
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.audio.AudioManagerHelper
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.call.CallDurationData
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallingState

import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack

import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

import org.koin.core.inject

/**
 * The mode fixes the room, the recipient and the direction of the call. Only
 * CallMode.OnUserVideoCall leads to any call or recipient loading here.
 */
class VideoCallVm(private val mode: CallMode) : BaseVm<VideoCallState>() {

    private var localVideoTrack: LocalVideoTrack? = null
    private var localAudioTrack: LocalAudioTrack? = null
    /**
     * Set by the host. It is invoked in the Ended branch, and only when a state other than Ended
     * or Idle has been seen since the last Ended.
     */
    var finishIfCallActivity: (() -> Unit)? = null
    private val videoCallsInteractor: VideoCallsInteractor by inject()
    private val userInteractor: UserInteractor by inject()
    private val avatarsInteractor: AvatarsInteractor by inject()
    private val chatRoomsInteractor: ChatRoomsInteractor by inject()
    private val context: Context by inject()
    private val supportInteractor: SupportInteractor by inject()
    private val audioManagerHelper: AudioManagerHelper by inject()

    /**
     * Capturing starts on the front camera, and switchCameraClicked toggles the source.
     */
    private val cameraCapturerCompat = CameraCapturerCompat(context, CameraCapturerCompat.Source.FRONT_CAMERA)

    /**
     * Starts as true, so an Ended state that comes before any Outcoming, Incoming or InProgress
     * state releases nothing and does not exit. Each of those three states sets it to false.
     */
    private var videoCallEnded = true

    override val state = VideoCallState()

    fun onFirstLoad() {
        loadRecipientAvatar()
        loadRecipientName()
    }

    fun onPermissionsGranted() {
        // Subscribes before the tracks exist, so states emitted while the call is being set up
        // still reach onStateUpdated.
        subscribeToVideoCallState()

        localVideoTrack = LocalVideoTrack.create(context,
                true,
                cameraCapturerCompat)?.also {
            state.localVideoTrack.post(it)
        }
        localAudioTrack = LocalAudioTrack.create(context, true)?.also {
            state.localAudioTrack.post(it)
            isAudioTrackReleased = false
        }
        // If either track could not be created, both are released and cleared. The interactor then
        // never gets a lone track, and the let chains below skip the call.
        if (localVideoTrack == null || localAudioTrack == null) {
            localVideoTrack?.release()
            localVideoTrack = null
            localAudioTrack?.release()
            localAudioTrack = null
            isAudioTrackReleased = true
        }


        // Other modes still get local tracks but start no call.
        if (mode is CallMode.OnUserVideoCall) {

            if (mode.incoming) {
                // An incoming call passes acceptImmediately, which lets the interactor join
                // without waiting for onAcceptClicked.
                localVideoTrack?.let { localVideoTrack ->
                    localAudioTrack?.let { localAudioTrack ->
                        videoCallsInteractor.onIncomingCall(
                                localVideoTrack,
                                localAudioTrack,
                                mode.roomId, userInteractor.userInfo.id,
                                mode.acceptImmediately
                        )
                    }
                }
            } else {
                // An outgoing call also passes the caller's full name.
                localVideoTrack?.let { localVideoTrack ->
                    localAudioTrack?.let { localAudioTrack ->
                        videoCallsInteractor.onNewOutcomingCall(localVideoTrack = localVideoTrack,
                                localAudioTrack = localAudioTrack,
                                roomId = mode.roomId,
                                userId = userInteractor.userInfo.id,
                                userFullName = userInteractor.userInfo.fullName)
                    }
                }
            }
        }
    }

    private fun loadRecipientAvatar() {
        if (mode is CallMode.OnUserVideoCall) {
            launch {
                userInteractor
                        .loadRemoteUsersByIds(listOf(mode.recipient.id))
                        .map { avatarsInteractor.loadUsersAvatars(it) }
                        .handleResult {
                            // Only the first loaded avatar is used, and an empty result posts
                            // nothing.
                            val avatarInfo = it.data.firstOrNull()
                            avatarInfo?.let { info -> state.recipientAvatar.post(info.userAvatar) }
                        }
            }
        }
    }

    private fun subscribeToVideoCallState() {
        // Collection runs on dispatchers.main() for as long as the coroutine scope of BaseVm stays
        // active.
        launch(dispatchers.main()) {
            videoCallsInteractor.videoCallStateFlowForVM.collect {
                onStateUpdated(it)
            }
        }
    }


    private fun subscribeToCallState() {
    }


    private fun onStateUpdated(currentVideoCallState: CurrentVideoCallState) {
        when (currentVideoCallState) {
            is CurrentVideoCallState.Idle -> {

            }
            is CurrentVideoCallState.Outcoming -> {
                state.callState.post(CallingState.Outcoming)
                videoCallEnded = false
            }
            is CurrentVideoCallState.Incoming -> {
                state.callState.post(CallingState.Incoming)
                videoCallEnded = false
            }
            is CurrentVideoCallState.InProgress -> {
                // The timer starts only when an InProgress state carries a remote video track.
                // Without one, only the call state is posted.
                currentVideoCallState.videoTrack?.let {
                    state.remoteVideoTrack.post(it)
                    startCallTimer()
                }
                state.callState.post(CallingState.InProgress)
                videoCallEnded = false
            }
            is CurrentVideoCallState.Ended -> {
                // For example, Incoming sets the flag to false, then Ended releases the tracks,
                // exits, resets the interactor to idle and finishes the activity. A repeated Ended
                // finds the flag true and does nothing.
                if (!videoCallEnded) {
                    localVideoTrack?.release()
                    if (!isAudioTrackReleased) {
                        localAudioTrack?.release()
                        isAudioTrackReleased = true
                    }
                    exit()
                    videoCallsInteractor.idleState()
                    finishIfCallActivity?.invoke()
                }
                videoCallEnded = true
            }
        }
    }

    /**
     * Set to true whenever the audio track is released, so the Ended branch and onEndCallClicked
     * never release it twice. It is set back to false when a new audio track is created.
     */
    private var isAudioTrackReleased = false

    private fun startCallTimer() {
        launch(dispatchers.main()) {
            videoCallsInteractor.callTimerData.consumeAsFlow().collect {
                state.currentCallDuration.post(
                        CallDurationData(
                                it,
                                state.callState.getValueOrElse(CallingState.Idle)
                        ))
            }
        }
    }

    fun switchSpeakerphone() = audioManagerHelper.switchSpeakerphone()

    fun startVideoCall() {

    }

    private fun loadRecipientName() {
        when (mode) {
            is CallMode.OnUserCall -> {
            }
            is CallMode.OnPhoneNumberCall -> {
            }
            is CallMode.OnUserVideoCall -> {
                launch {
                    chatRoomsInteractor.getRoomInfo(mode.roomId).handleResult {
                        val room = it.data
                        // The support label is shown only when the room is a SupportRoom and the
                        // recipient is a support user. A null room falls back to the recipient's
                        // own name.
                        val recipientName = if (room?.type is RoomType.SupportRoom &&
                                supportInteractor.isUserSupport(mode.recipient.id)) {
                            context.getString(R.string.call_support)
                        } else {
                            mode.recipient.name
                        }
                        state.recipientName.post(recipientName)
                    }
                }
            }
        }
    }

    fun onAcceptClicked() {
        // Does nothing unless both tracks exist and the mode is a user video call.
        localVideoTrack?.let { localVideoTrack ->
            localAudioTrack?.let { localAudioTrack ->
                if (mode is CallMode.OnUserVideoCall) {
                    videoCallsInteractor.connectToVideoRoom(
                            localVideoTrack,
                            localAudioTrack,
                            mode.roomId, userInteractor.userInfo.id)
                }
            }
        }
    }

    fun onEndCallClicked() {
        // A ringing call in either direction is declined. Any other state ends the call, and only
        // that branch releases the local tracks here.
        val videoCallState = videoCallsInteractor.getVideoCallState()
        if (videoCallState is CurrentVideoCallState.Incoming) {
            videoCallsInteractor.declineIncomingCall()
        } else if (videoCallState is CurrentVideoCallState.Outcoming) {
            videoCallsInteractor.declineOutcomingCall()
        } else {
            videoCallsInteractor.endVideoCall()
            localVideoTrack?.release()
            if (!isAudioTrackReleased) {
                localAudioTrack?.release()
                isAudioTrackReleased = true
            }
        }
    }

    fun localVideoClicked(): Boolean {
        return localVideoTrack?.let {
            // Toggles the camera track and returns its new enabled state. It returns false when
            // there is no track.
            val enable = !it.isEnabled
            it.enable(enable)
            enable
        } ?: false
    }

    fun switchCameraClicked() {
        val fromSource = cameraCapturerCompat.cameraSource
        cameraCapturerCompat.switchCamera()
        // Posts true when the switch went from the back camera to the front camera, so only the
        // front view is mirrored. Switching from front to back posts false.
        state.mirroredCameraView.post(fromSource == CameraCapturerCompat.Source.BACK_CAMERA)
    }

    fun muteClicked(): Boolean {
        return localAudioTrack?.let {
            val enabled = !it.isEnabled
            it.enable(enabled)
            // This return leaves muteClicked directly and gives the muted state: an enabled track
            // becomes disabled and true is returned. With no audio track the result is true, which
            // is reported as muted.
            return !enabled
        } ?: true
    }
}
