/*
 * Turns Firestore document reads into coroutine-style calls: a one-shot read that suspends until
 * the read task reports back, and a live listener exposed as a Flow. The one-shot read maps the
 * outcome into RequestResult, treating a document that does not exist as an error. The Flow
 * registers a snapshot listener when collection starts, pushes each snapshot into the channel, and
 * removes the listener once the flow is closed or its collector stops.
 */
package com.prilebex.firebase

import android.app.Activity
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.tryOffer
import com.prilebex.firebase.error.FirestoreDocumentNotFoundException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun DocumentReference.getSnapshot(activity: Activity? = null): RequestResult<DocumentSnapshot> = suspendCoroutine { cont ->
    try {
        get()
                .run {
                    // With an Activity, the Task API ties both listeners to that Activity's
                    // lifecycle instead of letting them stay registered for good.
                    if (activity == null) {
                        addOnSuccessListener {
                            if (it.exists()) {
                                cont.resume(RequestResult.Success(it))
                            } else {
                                // A read that succeeds but finds no document is reported as an
                                // Error, so a Success here always holds an existing document.
                                cont.resume(RequestResult.Error(FirestoreDocumentNotFoundException()))
                            }
                        }.addOnFailureListener {
                            cont.resume(RequestResult.Error(it))
                        }
                    } else {
                        addOnSuccessListener(activity) {
                            if (it.exists()) {
                                cont.resume(RequestResult.Success(it))
                            } else {
                                cont.resume(RequestResult.Error(FirestoreDocumentNotFoundException()))
                            }
                        }.addOnFailureListener(activity) {
                            cont.resume(RequestResult.Error(it))
                        }
                    }
                }
    } catch (e: Exception) {
        // Exceptions thrown while starting the read become an Error result rather than escaping
        // the suspend call.
        cont.resume(RequestResult.Error(e))
    }
}

suspend fun DocumentReference.listenForUpdates(): Flow<DocumentSnapshot> {
    return callbackFlow {
        val registration = addSnapshotListener { snapshot, exception ->
            if (exception != null) {
                // A listener error ends the flow with that exception, which the collector sees as
                // thrown.
                close(exception)
            } else if (snapshot == null) {
                // A null snapshot without an error ends the flow normally.
                close()
            } else {
                tryOffer(snapshot)
            }
        }
        // Suspends until the flow is closed or cancelled, then unregisters the listener; the
        // conflated buffer below keeps only the newest snapshot for a slow collector.
        awaitClose { registration.remove() }
    }.buffer(Channel.CONFLATED)
}
