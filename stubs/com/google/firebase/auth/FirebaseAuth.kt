// Stand-in for Firebase Authentication (a sign-in service): one signed-in user per process, kept in memory. A user
// signs in with a phone credential holding the code PhoneAuthProvider sent; the uid follows from the phone number.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.security.MessageDigest

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Succeeds only with the code last sent for the credential's verification id; a wrong code may be retried. */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val verification = PhoneAuthProvider.verifications[credential.verificationId]
            ?: return Tasks.forException(FirebaseException("ERROR_SESSION_EXPIRED: unknown or used verification id"))
        if (credential.smsCode.isNullOrEmpty()) {
            return Tasks.forException(FirebaseException("ERROR_MISSING_VERIFICATION_CODE: the code is empty"))
        }
        if (credential.smsCode != verification.code) {
            return Tasks.forException(FirebaseException("ERROR_INVALID_VERIFICATION_CODE: the code is not the one sent"))
        }
        PhoneAuthProvider.verifications.remove(credential.verificationId)
        val user = FirebaseUser(uidOf(verification.phoneNumber), verification.phoneNumber)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    /** 28 characters, as Firebase uids are, the same for a number every time. */
    private fun uidOf(phoneNumber: String): String =
        MessageDigest.getInstance("SHA-256").digest(phoneNumber.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(28)

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?) {
    override fun toString() = "FirebaseUser(uid=$uid, phoneNumber=$phoneNumber)"
}

class AuthResult internal constructor(val user: FirebaseUser?)
