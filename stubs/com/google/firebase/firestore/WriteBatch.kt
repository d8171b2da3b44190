// Stand-in for Firestore's WriteBatch: writes collected and then committed all or none.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = mutableListOf<FirebaseFirestore.Write>()

    fun update(documentRef: DocumentReference, field: String, value: Any?): WriteBatch =
        update(documentRef, mapOf(field to value))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += FirebaseFirestore.Write(documentRef.path, data, update = true) }

    fun delete(documentRef: DocumentReference): WriteBatch =
        apply { writes += FirebaseFirestore.Write(documentRef.path, null) }

    /**
     * Unlike Firestore, which throws once a batch is committed, this stub keeps accepting writes
     * and lets the same batch commit again.
     */
    fun commit(): Task<Void> = firestore.commit(writes.toList())
}
