// Stand-in for Firebase phone verification: no SMS leaves this machine. verifyPhoneNumber makes a random six-digit
// code for the number, logs it and keeps it where the phone's owner (a test) reads it: PhoneAuthProvider.sentCode(phone).
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(exception: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    internal class Verification(val phoneNumber: String, val code: String)

    companion object {
        private val instance = PhoneAuthProvider()
        private val random = SecureRandom()
        private val e164 = Regex("\\+[1-9][0-9]{6,14}")
        internal val verifications = ConcurrentHashMap<String, Verification>()
        private val sentCodes = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun getInstance() = instance

        /** Answers on the main thread: onCodeSent, or onVerificationFailed for a number not in E.164 form. */
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val phoneNumber = options.phoneNumber.filterNot { it in " -()" }
            Handler(Looper.getMainLooper()).post {
                if (!e164.matches(phoneNumber)) {
                    options.callbacks.onVerificationFailed(
                        FirebaseException("ERROR_INVALID_PHONE_NUMBER: ${options.phoneNumber} is not in E.164 format")
                    )
                    return@post
                }
                val code = "%06d".format(random.nextInt(1_000_000))
                val verificationId = UUID.randomUUID().toString()
                verifications[verificationId] = Verification(phoneNumber, code)
                sentCodes[phoneNumber] = code
                Log.i("PhoneAuthProvider", "SMS to $phoneNumber: your verification code is $code")
                options.callbacks.onCodeSent(verificationId, ForceResendingToken())
            }
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

        /** The last code sent to the number (E.164), as its phone would show it. */
        @JvmStatic
        fun sentCode(phoneNumber: String): String? = sentCodes[phoneNumber]
    }
}

class PhoneAuthCredential internal constructor(internal val verificationId: String, internal val smsCode: String?)

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }

        /** No code is read from an SMS here, so there is no automatic retrieval for the timeout to bound. */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this

        /** No reCAPTCHA check runs here, so the activity is not needed. */
        fun setActivity(activity: Activity) = this

        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) =
            apply { this.callbacks = callbacks }

        fun build() = PhoneAuthOptions(
            requireNotNull(phoneNumber) { "phone number is required" },
            requireNotNull(callbacks) { "callbacks are required" },
        )
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}
