/*
 * Query counterparts of the document helpers: a live listener exposed as a conflated Flow of
 * results, and a one-shot read that suspends until its task completes. The listener emits only
 * Success values, because an error closes the flow instead.
 */
package com.prilebex.firebase

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.prilebex.base.errors.UnspecifiedError
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.tryOffer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun Query.listenForUpdates(): Flow<RequestResult<QuerySnapshot>> {
    return callbackFlow {
        val registration = addSnapshotListener { snapshot, exception ->
            if (snapshot != null) {
                tryOffer(RequestResult.Success(snapshot))
            } else if (exception != null) {
                close(exception)
            }
        }
        awaitClose { registration.remove() }
    }.buffer(Channel.CONFLATED)
}

suspend fun Query.getSnapshot(): RequestResult<QuerySnapshot> {
    return suspendCancellableCoroutine { cont ->
        get().addOnCompleteListener { result ->
            if (result.isSuccessful) {
                cont.resume(RequestResult.Success(result.result))
            } else {
                // A failed task with no exception attached still yields an Error, carrying
                // UnspecifiedError.
                cont.resume(RequestResult.Error(result.exception ?: UnspecifiedError()))
            }
        }
    }
}
