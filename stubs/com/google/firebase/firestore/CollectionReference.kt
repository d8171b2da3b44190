// Stand-in for Firestore's CollectionReference: a collection of the in-memory database, queried as a whole.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath) {

    fun document(documentPath: String) = DocumentReference(firestore, "$collectionPath/${documentPath.trim('/')}")

    /** Writes the data as a new document with a generated id. */
    fun add(data: Any): Task<DocumentReference> {
        val reference = document(newId())
        val write = reference.set(data)
        return if (write.isSuccessful) Tasks.forResult(reference) else Tasks.forException(write.exception!!)
    }

    private fun newId() = (1..20).map { ID_CHARS.random() }.joinToString("")

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
