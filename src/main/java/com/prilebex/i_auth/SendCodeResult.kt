/*
 * The two successful outcomes of requesting an SMS code: a code was sent, or verification finished
 * with a ready credential.
 */
package com.prilebex.i_auth

import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

sealed class SendCodeResult {
    data class CodeSent(
        val verificationId: String,
        val resendToken: PhoneAuthProvider.ForceResendingToken,
    ) : SendCodeResult()

    data class VerificationCompleted(val cred: PhoneAuthCredential) : SendCodeResult()
}
