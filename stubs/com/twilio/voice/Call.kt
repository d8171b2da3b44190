// Stand-in for Twilio Voice's calls and invites: a call connects at once, nothing is sent or played.
package com.twilio.voice

import android.content.Context

/**
 * Calls connect with no network: start posts the given failure, or else onConnected, to the main
 * thread unless disconnect came first; reject does nothing, unlike Twilio's, which declines the
 * invite.
 */
class ConnectOptions private constructor(val accessToken: String, val params: Map<String, String>) {
    class Builder(private val accessToken: String) {
        private var params: Map<String, String> = emptyMap()
        fun params(params: Map<String, String>) = apply { this.params = params }
        fun build() = ConnectOptions(accessToken, params)
    }
}

class Call internal constructor(private val listener: Listener) {
    private var disconnected = false

    internal fun start(failure: CallException?) {
        Voice.mainHandler.post {
            when {
                disconnected -> Unit
                failure != null -> {
                    disconnected = true
                    listener.onConnectFailure(this, failure)
                }
                else -> listener.onConnected(this)
            }
        }
    }

    fun disconnect() {
        if (disconnected) return
        disconnected = true
        Voice.mainHandler.post { listener.onDisconnected(this, null) }
    }

    interface Listener {
        fun onConnected(call: Call)
        fun onConnectFailure(call: Call, callException: CallException)
        fun onDisconnected(call: Call, callException: CallException?)
    }
}

class CallInvite internal constructor(val from: String?, val customParameters: Map<String, String>) {
    fun accept(context: Context, listener: Call.Listener): Call =
        Call(listener).also { it.start(null) }

    fun reject(context: Context) {}
}

class CancelledCallInvite internal constructor(val from: String?)
