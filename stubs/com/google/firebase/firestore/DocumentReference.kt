// Stand-in for Firestore's DocumentReference: one document of the in-memory database, by its path.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(path))

    fun set(data: Any, options: SetOptions = SetOptions.OVERWRITE): Task<Void> =
        firestore.commit(listOf(FirebaseFirestore.Write(path, asMap(data), merge = options.merge)))

    /** The keys are field paths ("users.u1.unread_msg_nbr"); fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> =
        firestore.commit(listOf(FirebaseFirestore.Write(path, data, update = true)))

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun delete(): Task<Void> = firestore.commit(listOf(FirebaseFirestore.Write(path, null)))

    /** Reports the document now and after each change; a missing document gives a snapshot that doesn't exist. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        object : FirebaseFirestore.Watch(firestore) {
            private var last: DocumentSnapshot? = null

            override fun deliver() {
                val now = firestore.read(path)
                if (last?.sameAs(now) == true) return
                last = now
                listener.onEvent(now, null)
            }
        }.start()

    internal companion object {
        /** A document's data: a map, or an object written as the map of its getters. */
        fun asMap(data: Any): Map<*, *> = data as? Map<*, *> ?: Values.normalize(data) as Map<*, *>
    }
}
