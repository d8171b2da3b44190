// Stand-in for Twilio Voice's entry point: registers and connects with no server; listeners answer on the main thread.
package com.twilio.voice

import android.content.Context
import android.os.Handler
import android.os.Looper

object Voice {
    /** The push key this stand-in reads a call message from: "call" for an invite, "cancel" for a cancelled one. */
    const val MESSAGE_TYPE = "voice_message"
    private const val FROM = "from"

    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    enum class RegistrationChannel { FCM }

    fun register(
        accessToken: String,
        channel: RegistrationChannel,
        registrationToken: String,
        listener: RegistrationListener
    ) {
        mainHandler.post {
            if (accessToken.isEmpty() || registrationToken.isEmpty()) {
                listener.onError(RegistrationException("empty access or registration token"), accessToken, registrationToken)
            } else {
                listener.onRegistered(accessToken, registrationToken)
            }
        }
    }

    /** Answers at once; returns false, calling nothing, when the message is not a call message. */
    fun handleMessage(context: Context, data: Map<String, String>, listener: MessageListener): Boolean {
        val params = data - MESSAGE_TYPE
        when (data[MESSAGE_TYPE]) {
            "call" -> listener.onCallInvite(CallInvite(data[FROM], params))
            "cancel" -> listener.onCancelledCallInvite(CancelledCallInvite(data[FROM]), null)
            else -> return false
        }
        return true
    }

    fun connect(context: Context, options: ConnectOptions, listener: Call.Listener): Call =
        Call(listener).also {
            it.start(if (options.accessToken.isEmpty()) CallException("empty access token") else null)
        }
}

interface RegistrationListener {
    fun onRegistered(accessToken: String, fcmToken: String)
    fun onError(registrationException: RegistrationException, accessToken: String, fcmToken: String)
}

interface MessageListener {
    fun onCallInvite(callInvite: CallInvite)
    fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?)
}

class RegistrationException(message: String) : Exception(message)

class CallException(message: String) : Exception(message)
