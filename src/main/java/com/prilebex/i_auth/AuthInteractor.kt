/*
 * Wraps Firebase phone authentication: it reports whether someone is signed in, signs out and
 * notifies every LogoutListener, and turns the callback-based SMS verification and credential
 * sign-in into a Flow and a suspend call. A sign-in goes through requestSmsCode first. That emits
 * either CodeSent with a verification id and resend token, or VerificationCompleted with a ready
 * credential. A credential then goes to signInWith. Both report their outcome as a RequestResult
 * rather than throwing. The user checks read auth.currentUser on each call, so they reflect a
 * sign-out at once.
 */
package com.prilebex.i_auth

import android.util.Log
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.prilebex.base.logout.LogoutListener
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.tryOffer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

/**
 * Seconds the phone verification may wait before it times out; requestSmsCode passes it with
 * TimeUnit.SECONDS.
 */
private const val TIMEOUT = 60L

class AuthInteractor(
    private val auth: FirebaseAuth,
    private val activityHolder: CurrentActivityHolder,
    private val logoutListeners: List<LogoutListener>,
) {
    /**
     * Reads currentUser on every call, so it turns false as soon as signOut has run.
     */
    fun isAuthorized(): Boolean = auth.currentUser != null

    fun getUserIdOrNull(): String? = auth.currentUser?.uid

    /**
     * Empty string when signed out; use getUserIdOrNull() to tell the two cases apart.
     */
    val userId: String
        get() = auth.currentUser?.uid.orEmpty()

    /**
     * Signs out locally, then asks Firebase Messaging to delete this device's token, logging the
     * current user before and after so the change shows in logcat.
     */
    suspend fun logout() {
        val tag = "use_test"

        Log.d(tag, auth.currentUser.toString())
        auth.signOut()
        FirebaseMessaging.getInstance().deleteToken()
        Log.d(tag, auth.currentUser.toString())

        // Runs after signOut, so listeners already see isAuthorized() as false.
        logoutListeners.forEach { it.onLogout() }
    }

    /**
     * Emits each verification callback as a RequestResult; no callback closes the flow, so the
     * collector must cancel it once it has the result it needs.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun requestSmsCode(phone: String): Flow<RequestResult<SendCodeResult>> =
        callbackFlow {
            val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks =
                object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    // Called when the number is verified without a typed code, handing over a
                    // ready credential for signInWith.
                    override fun onVerificationCompleted(cred: PhoneAuthCredential) {
                        tryOffer(RequestResult.Success(SendCodeResult.VerificationCompleted(cred)))
                    }

                    override fun onVerificationFailed(ex: FirebaseException) {
                        tryOffer(RequestResult.Error(SendCodeException(ex)))
                    }

                    override fun onCodeSent(
                        verificationId: String,
                        token: PhoneAuthProvider.ForceResendingToken
                    ) {
                        tryOffer(
                            RequestResult.Success(
                                SendCodeResult.CodeSent(
                                    verificationId = verificationId,
                                    resendToken = token,
                                )
                            )
                        )
                    }
                }

            // Verification needs a foreground activity; without one nothing is requested and the
            // flow ends empty
            val currentActivity = activityHolder.currentActivity ?: run { close(); return@callbackFlow }

            val options = PhoneAuthOptions
                .newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phone)
                .setTimeout(TIMEOUT, TimeUnit.SECONDS)
                .setActivity(currentActivity)
                .setCallbacks(callbacks)
                .build()

            PhoneAuthProvider.verifyPhoneNumber(options)

            // Suspends until collection is cancelled; the block is empty because the callbacks
            // need no unregistering.
            awaitClose {}
        }

    suspend fun signInWith(
        credential: PhoneAuthCredential,
    ) = suspendCancellableCoroutine<RequestResult<FirebaseUser>> { continuation ->
        auth.signInWithCredential(credential)
            .addOnCompleteListener { authResult ->
                if (authResult.isSuccessful) {
                    // A successful task with no user is still reported as an error, so callers
                    // never receive a null user.
                    val user = authResult.result?.user
                    if (user == null) {
                        continuation.resume(RequestResult.Error(AuthWithCredentialsException()))
                    } else {
                        continuation.resume(RequestResult.Success(user))
                    }
                } else {
                    // The task's own exception is preferred; the generic one covers a failed task
                    // that carries none.
                    continuation.resume(
                        RequestResult.Error(
                            authResult.exception ?: AuthWithCredentialsException()
                        )
                    )
                }
            }
    }
}
