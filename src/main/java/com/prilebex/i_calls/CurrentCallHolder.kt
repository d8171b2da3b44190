package com.prilebex.i_calls

import android.content.Context
import com.prilebex.i_calls.data.CurrentCallData
import com.twilio.voice.Call
import com.twilio.voice.CallInvite

/**
 * The voice call this app has going, a pending invite or a live call, shared by both interactors, and what each
 * of them must undo on logout.
 */
class CurrentCallHolder(private val context: Context) {
    var callInvite: CallInvite? = null
        private set
    var call: Call? = null
    var callData: CurrentCallData? = null
    private val logoutActions = mutableListOf<() -> Unit>()

    val hasCall: Boolean
        get() = callInvite != null || call != null

    fun onInvite(invite: CallInvite, data: CurrentCallData) {
        callInvite = invite
        callData = data
    }

    /**
     * Returns null when there is no invite, so a repeated accept does nothing.
     */
    fun acceptInvite(listener: Call.Listener): Call? =
        callInvite?.accept(context, listener)?.also {
            callInvite = null
            call = it
        }

    fun rejectInvite() {
        callInvite?.reject(context)
        callInvite = null
    }

    fun clear() {
        callInvite = null
        call = null
        callData = null
    }

    fun doOnLogout(action: () -> Unit) {
        logoutActions += action
    }

    fun onLogout() = logoutActions.forEach { it() }
}
