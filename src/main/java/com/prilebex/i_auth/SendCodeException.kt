/*
 * Carries the Firebase error raised when sending a verification code fails.
 */
package com.prilebex.i_auth

import com.google.firebase.FirebaseException

class SendCodeException(val ex: FirebaseException) : Throwable()
