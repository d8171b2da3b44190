// Stand-in for Cloud Firestore: one in-memory document database per process, shared by every getInstance().
// Writes apply at once and their Tasks are already complete; like Firebase, Task and snapshot listeners are
// called on the main thread (under Robolectric: when the main looper runs).
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

class FirebaseFirestore private constructor() {

    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    /** Every document's fields by its path ("chat_rooms/r1/chat_messages/m1"); guarded by this. */
    private val documents = HashMap<String, HashMap<String, Any?>>()

    internal val watches = CopyOnWriteArraySet<Watch>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath.trim('/'))

    fun batch() = WriteBatch(this)

    internal class Write(val path: String, val data: Map<*, *>?, val update: Boolean = false, val merge: Boolean = false)

    /** Applies the writes all or none (an update needs its document), then tells the listeners. */
    internal fun commit(writes: List<Write>): Task<Void> {
        try {
            synchronized(this) {
                val changed = HashMap<String, HashMap<String, Any?>?>()
                for (write in writes) {
                    val old = if (write.path in changed) changed[write.path] else documents[write.path]
                    if (write.update && old == null) {
                        return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: ${write.path}"))
                    }
                    changed[write.path] = write.data?.let { data ->
                        val doc = if (write.update || write.merge) Values.copy(old ?: emptyMap()) else HashMap()
                        Values.write(doc, data, dotted = write.update, merge = write.merge)
                        doc
                    }
                }
                changed.forEach { (path, doc) -> if (doc == null) documents.remove(path) else documents[path] = doc }
            }
        } catch (e: IllegalArgumentException) {
            return Tasks.forException(FirebaseFirestoreException("INVALID_ARGUMENT: ${e.message}"))
        }
        watches.forEach { it.schedule() }
        return Tasks.forResult(null)
    }

    internal fun read(path: String): DocumentSnapshot =
        DocumentSnapshot(path.substringAfterLast('/'), synchronized(this) { documents[path]?.let { Values.copy(it) } })

    /** The documents directly in a collection, in id order. */
    internal fun readCollection(collectionPath: String): List<QueryDocumentSnapshot> = synchronized(this) {
        documents.filterKeys { it.substringBeforeLast('/', "") == collectionPath }
            .map { (path, fields) -> QueryDocumentSnapshot(path.substringAfterLast('/'), Values.copy(fields)) }
    }.sortedBy { it.id }

    /**
     * A snapshot listener. After any write it recomputes its result on the main thread and reports it when it
     * differs from the last one reported (the first result is always reported).
     */
    internal abstract class Watch(private val firestore: FirebaseFirestore) : ListenerRegistration {
        private val posted = AtomicBoolean(false)

        fun start(): ListenerRegistration = apply { firestore.watches.add(this); schedule() }

        fun schedule() {
            if (posted.compareAndSet(false, true)) {
                Handler(Looper.getMainLooper()).post {
                    posted.set(false)
                    if (this in firestore.watches) deliver()
                }
            }
        }

        abstract fun deliver()

        override fun remove() {
            firestore.watches.remove(this)
        }
    }

    companion object {
        private val shared = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
