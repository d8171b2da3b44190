// Stand-in for Firestore's Query: the documents of one collection, filtered and ordered, read once or listened to.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Filter> = emptyList(),
    private val orderFields: List<String> = emptyList(),
) {
    internal class Filter(val field: String, val isInequality: Boolean, val matches: (Any?) -> Boolean)

    fun whereArrayContains(field: String, value: Any): Query {
        val wanted = Values.normalize(value)
        return where(Filter(field, false) { (it as? List<*>)?.contains(wanted) == true })
    }

    fun whereArrayContainsAny(field: String, values: List<Any>): Query {
        require(values.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'array_contains_any' filters." }
        val wanted = values.map { Values.normalize(it) }
        return where(Filter(field, false) { stored -> (stored as? List<*>)?.any { it in wanted } == true })
    }

    fun whereGreaterThan(field: String, value: Any): Query {
        val bound = Values.normalize(value)
        return where(Filter(field, true) { Values.sameType(it, bound) && Values.compare(it, bound) > 0 })
    }

    /** Ascending; documents without the field are left out. */
    fun orderBy(field: String) = Query(firestore, collectionPath, filters, orderFields + field)

    fun get(): Task<QuerySnapshot> = run().let { docs ->
        Tasks.forResult(QuerySnapshot(docs, docs.map { DocumentChange(DocumentChange.Type.ADDED, it) }))
    }

    /**
     * Reports the matching documents now and after each change that concerns the query. The first snapshot
     * has every document as ADDED; later ones have the documents that entered (ADDED), changed (MODIFIED) or
     * left (REMOVED) the result since the previous snapshot.
     */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        object : FirebaseFirestore.Watch(firestore) {
            private var last: List<QueryDocumentSnapshot>? = null

            override fun deliver() {
                val now = run()
                val before = last?.associateBy { it.id }
                val changes = if (before == null) {
                    now.map { DocumentChange(DocumentChange.Type.ADDED, it) }
                } else {
                    val nowIds = now.mapTo(HashSet()) { it.id }
                    before.values.filter { it.id !in nowIds }.map { DocumentChange(DocumentChange.Type.REMOVED, it) } +
                        now.mapNotNull { doc ->
                            val old = before[doc.id]
                            when {
                                old == null -> DocumentChange(DocumentChange.Type.ADDED, doc)
                                old.sameAs(doc) -> null
                                else -> DocumentChange(DocumentChange.Type.MODIFIED, doc)
                            }
                        }
                }
                if (before != null && changes.isEmpty()) return
                last = now
                listener.onEvent(QuerySnapshot(now, changes), null)
            }
        }.start()

    private fun where(filter: Filter) = Query(firestore, collectionPath, filters + filter, orderFields)

    /** Ordered by the orderBy fields (an inequality field comes first when not named), then by id. */
    private fun run(): List<QueryDocumentSnapshot> {
        val inequality = filters.firstOrNull { it.isInequality }?.field
        val order = if (inequality != null && inequality !in orderFields) listOf(inequality) + orderFields else orderFields
        val byFields = order.fold(Comparator<QueryDocumentSnapshot> { _, _ -> 0 }) { comparator, field ->
            comparator.thenComparator { a, b -> Values.compare(a[field], b[field]) }
        }
        return firestore.readCollection(collectionPath)
            .filter { doc -> filters.all { doc.contains(it.field) && it.matches(doc[it.field]) } && order.all { doc.contains(it) } }
            .sortedWith(byFields.thenBy { it.id })
    }
}
