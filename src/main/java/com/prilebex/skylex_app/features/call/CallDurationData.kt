/*
 * Pairs a call duration with the calling state it belongs to.
 */
package com.prilebex.skylex_app.features.call

class CallDurationData(
    val duration :Long,
    val callState : CallingState
)
