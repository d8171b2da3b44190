/*
 * Holds observable call UI state: the calling phase, the call duration paired with a phase, and
 * the recipient's avatar and name.
 */
package com.prilebex.skylex_app.features.call

import com.prilebex.domain.user.UserAvatar
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class CallState : BaseVmState() {
    val callState = AbstractObservableProperty<CallingState>(CallingState.Idle)
    /**
     * Starts at zero duration with the Idle phase.
     */
    val currentCallDuration = AbstractObservableProperty(CallDurationData(0L, CallingState.Idle))
    val recipientAvatar = AbstractObservableProperty<UserAvatar>()
    val recipientName = StringObservableProperty()

    /**
     * Falls back to Idle when callState holds no value.
     */
    val state: CallingState
        get() = callState.getValueOrElse(CallingState.Idle)

}
