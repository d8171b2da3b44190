// Stand-in for Firestore's ListenerRegistration and EventListener: a snapshot listener and its handle.
package com.google.firebase.firestore

fun interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
