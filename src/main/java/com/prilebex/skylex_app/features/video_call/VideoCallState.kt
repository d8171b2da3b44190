/*
 * Observable state for a video call: the calling state, elapsed duration, recipient name and
 * avatar, Twilio local and remote tracks, and a camera mirroring flag.
 */
package com.prilebex.skylex_app.features.video_call

import com.prilebex.domain.user.UserAvatar
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.features.call.CallDurationData
import com.prilebex.skylex_app.features.call.CallingState
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteVideoTrack

class VideoCallState: BaseVmState() {
    val callState: AbstractObservableProperty<CallingState> = AbstractObservableProperty(CallingState.Idle)
    /**
     * Reads the latest callState, falling back to Idle when no value is present.
     */
    val state: CallingState get() = callState.getValueOrElse(CallingState.Idle)
    /**
     * Duration starts at zero, paired with the Idle state.
     */
    val currentCallDuration: AbstractObservableProperty<CallDurationData> = AbstractObservableProperty(
        CallDurationData(0, CallingState.Idle)
    )
    /**
     * Recipient details start empty until they are posted.
     */
    val recipientAvatar: AbstractObservableProperty<UserAvatar> = AbstractObservableProperty()
    val recipientName: StringObservableProperty = StringObservableProperty()
    /**
     * Track properties start empty and get values only once tracks are posted.
     */
    val localVideoTrack: AbstractObservableProperty<LocalVideoTrack> = AbstractObservableProperty()
    val localAudioTrack: AbstractObservableProperty<LocalAudioTrack> = AbstractObservableProperty()
    val remoteVideoTrack: AbstractObservableProperty<RemoteVideoTrack> = AbstractObservableProperty()
    /**
     * The camera view starts mirrored (true).
     */
    val mirroredCameraView: BooleanObservableProperty = BooleanObservableProperty(true)
}
