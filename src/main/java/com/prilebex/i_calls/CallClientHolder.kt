/*
 * Registers the device with Twilio Voice for incoming calls and turns push payloads into call
 * invites. init fetches an access token from the backend for the signed-in user and pairs it with
 * the Firebase token. It hands both to Voice.register, whose listener stores the confirmed token
 * on success or clears it on error. A non-empty twilioToken makes later init calls return at once,
 * and initRunning keeps concurrent calls from overlapping. handleNotification suspends until
 * Voice.handleMessage reports an invite, a cancellation or no call message.
 */
package com.prilebex.i_calls

import android.content.Context
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.i_auth.AuthInteractor
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.Voice
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CallClientHolder(
    private val authInteractor: AuthInteractor,
    private val context: Context,
    private val callsApi: CallsApi,
    private val featureRequest: CallsFeatureRequest,
    private val onInviteCancelled: () -> Unit
) {
    /**
     * Set while a fetch or registration is in flight; each failure path and both listener
     * callbacks clear it, so a later init can start again.
     */
    private val initRunning: AtomicBoolean = AtomicBoolean(false)
    /**
     * Non-empty means registration succeeded or a token was set through updateTwilioToken;
     * failures reset it to empty.
     */
    var twilioToken: String = ""
        private set

    fun updateTwilioToken(token: String) {
        this.twilioToken = token
    }

    suspend fun init() {
        if (twilioToken.isNotEmpty()) {
            return
        }

        if (!authInteractor.isAuthorized()) {
            return
        }

        // Only the caller that flips false to true goes on; concurrent callers return at once
        // without waiting for that result.
        if (!initRunning.compareAndSet(false, true)) {
            return
        }

        (try {
            // An exception from the token request becomes an Error result and so takes the same
            // failure branch as a failed Firebase token.
            RequestResult.Success(callsApi.getTwilioAccessToken(authInteractor.userId))
        } catch (e: Exception) {
            RequestResult.Error(e)
        })
            .map { twilioToken ->
                featureRequest.getFirebaseToken().mapResult { fcmToken ->
                    twilioToken to fcmToken
                }
            }
            .also {
                // On any non-Success result the flag is released and init returns, so the cast
                // below only ever sees Success.
                if (it !is RequestResult.Success) {
                    initRunning.set(false)
                    twilioToken = ""
                    SkylexLog.log("iniTwilio failed")

                    return@init
                }
            }
            .let { it as RequestResult.Success }
            .also {
                // This local twilioToken is the backend token and shadows the property, which is
                // written only when onRegistered runs.
                val (twilioToken, fcmToken) = it.data
                Voice.register(
                    twilioToken,
                    Voice.RegistrationChannel.FCM,
                    fcmToken,
                    object : RegistrationListener {
                        // May run after init has already returned; the token the SDK reports back
                        // is the one stored.
                        override fun onRegistered(accessToken: String, fcmToken: String) {
                            initRunning.set(false)
                            this@CallClientHolder.twilioToken = accessToken
                            SkylexLog.log("iniTwilio registered")
                        }

                        override fun onError(
                            exception: RegistrationException,
                            accessToken: String,
                            fcmToken: String
                        ) {
                            initRunning.set(false)
                            this@CallClientHolder.twilioToken = ""
                            SkylexLog.log("iniTwilio failed: ${exception.localizedMessage}")
                        }
                    })
            }
    }

    suspend fun handleNotification(notificationData: Map<String, String>): CallInvite? =
        parsePushNotification(notificationData, context)


    /**
     * Turns the callback-based Voice.handleMessage into a suspend call that resumes with an invite
     * or with null.
     */
    private suspend fun parsePushNotification(
        notificationData: Map<String, String>,
        context: Context
    ): CallInvite? = suspendCancellableCoroutine { continuation ->
        if (notificationData.isEmpty()) {
            continuation.resume(null)
        } else {
            // A payload that is no call message resumes with null, as an empty one does.
            val isCallMessage = Voice.handleMessage(
                context,
                notificationData,
                object : MessageListener {
                    override fun onCallInvite(callInvite: CallInvite) {
                        continuation.resume(callInvite)
                    }

                    override fun onCancelledCallInvite(
                        cancelledCallInvite: CancelledCallInvite,
                        callException: CallException?
                    ) {
                        // A cancelled invite notifies the owner through the constructor callback
                        // and yields null.
                        onInviteCancelled()
                        continuation.resume(null)
                    }
                }
            )
            if (!isCallMessage) continuation.resume(null)
        }
    }
}
