package com.prilebex.i_user

import com.google.android.gms.tasks.OnFailureListener

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes normally on failure, so the waiting coroutine gets a value, not an exception.
 */
internal class FcmTokenFailureListener(private val cont: CancellableContinuation<String>):
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        // A failed token request yields an empty token
        cont.resume("")
    }
}
