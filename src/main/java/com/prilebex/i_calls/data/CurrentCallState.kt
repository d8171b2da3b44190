package com.prilebex.i_calls.data

/**
 * A voice call goes Idle -> Outcoming or Incoming -> InProgress -> Ended -> Idle; a call that never connects goes
 * straight to Ended.
 */
sealed class CurrentCallState {
    object Idle : CurrentCallState()
    object Outcoming : CurrentCallState()
    object Incoming : CurrentCallState()
    object InProgress : CurrentCallState()
    object Ended : CurrentCallState()
}
