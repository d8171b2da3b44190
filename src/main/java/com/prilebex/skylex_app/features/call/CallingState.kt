/*
 * Phases of a call (Idle, Incoming, Outcoming, InProgress), each a singleton object.
 */
package com.prilebex.skylex_app.features.call

sealed class CallingState {
    object Idle : CallingState()

    object Incoming : CallingState()

    object Outcoming : CallingState()

    object InProgress : CallingState()
}
