/*
 * Turns Firestore Task callbacks into suspend functions that return RequestResult instead of
 * throwing. getSnapshot reads a whole collection and passes the real exception through on failure.
 * addAndWaitResult and setAndWaitResult write a document and then read it back, so the caller gets
 * the stored snapshot from one call. In those two, every failure at either step becomes
 * AddToCollectionError and the original exception is dropped.
 */
package com.prilebex.firebase

import android.app.Activity
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.prilebex.base.utils.RequestResult
import com.prilebex.firebase.error.AddToCollectionError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * With an activity, the listeners are activity-scoped, so Firestore removes them when that
 * activity stops. Without one, they stay until the task completes.
 */
suspend fun CollectionReference.getSnapshot(activity: Activity? = null): RequestResult<QuerySnapshot> {
	return suspendCoroutine { continuation ->
		try {
			val task = get()

			if (activity != null) {
				task
					.addOnSuccessListener(activity) { snapshot ->
						continuation.resume(RequestResult.Success(snapshot))
					}
					.addOnFailureListener(activity) { error ->
						continuation.resume(RequestResult.Error(error))
					}
			}
			else {
				task
					.addOnSuccessListener { snapshot ->
						continuation.resume(RequestResult.Success(snapshot))
					}
					.addOnFailureListener { error ->
						continuation.resume(RequestResult.Error(error))
					}
			}
		}
		catch (e: Exception) {
			// Catches exceptions thrown synchronously by get() or by registering listeners, rather
			// than those delivered through the task.
			continuation.resume(RequestResult.Error(e))
		}
	}
}

suspend fun CollectionReference.addAndWaitResult(value: Any): RequestResult<DocumentSnapshot> {
	return suspendCancellableCoroutine { cont ->
		this.add(value).addOnCompleteListener { addTask ->
			if (addTask.isSuccessful) {
				val documentReference = addTask.result
				if (documentReference != null) {
					// A second round trip reads the new document so the result carries its
					// generated id and stored fields.
					documentReference.get().addOnCompleteListener { getTask ->
						if (getTask.isSuccessful) {
							cont.resume(RequestResult.Success(getTask.result))
						} else {
							cont.resume(RequestResult.Error(AddToCollectionError()))
						}
					}
				} else {
					cont.resume(RequestResult.Error(AddToCollectionError()))
				}
			} else {
				cont.resume(RequestResult.Error(AddToCollectionError()))
			}
		}
	}
}


/**
 * The default merge option keeps fields of an existing document that value does not mention.
 * documentPath is resolved relative to this collection.
 */
suspend fun CollectionReference.setAndWaitResult(value: Any, documentPath: String, options: SetOptions = SetOptions.merge()): RequestResult<DocumentSnapshot> {
	return suspendCancellableCoroutine { cont ->
		val documentReference = this.document(documentPath)
		documentReference.set(value, options).addOnCompleteListener { setTask ->
			if (setTask.isSuccessful) {
				val docRef = this.document(documentPath)
				// The read starts only after set has succeeded, so it sees the written data.
				docRef.get().addOnCompleteListener { getTask ->
					// Reading the result of a failed task throws, so only read it on success
					val snapshot = if (getTask.isSuccessful) getTask.result else null
					if (getTask.isSuccessful && snapshot != null) {
						cont.resume(RequestResult.Success(snapshot))
					} else {
						cont.resume(RequestResult.Error(AddToCollectionError()))
					}
				}
			} else {
				cont.resume(RequestResult.Error(AddToCollectionError()))
			}
		}
	}
}
