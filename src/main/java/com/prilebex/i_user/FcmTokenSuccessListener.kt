package com.prilebex.i_user

import com.google.android.gms.tasks.OnSuccessListener

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class FcmTokenSuccessListener(private val cont: CancellableContinuation<String>):
    OnSuccessListener<String> {
    override fun onSuccess(token: String?) {
        // A null token is passed on as null, so callers can receive null.
        @Suppress("UNCHECKED_CAST")
        (cont as CancellableContinuation<String?>).resume(token)
    }
}
