// Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields at the time it was read.
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(
    val id: String,
    private val fields: HashMap<String, Any?>?,
) {
    /** A copy of all fields, or null when the document does not exist. */
    val data: Map<String, Any?>? get() = fields?.let { Values.copy(it) }

    fun exists() = fields != null

    /** Whether the field (a dotted path reaches into maps) is present, even with a null value. */
    fun contains(field: String) = Values.lookup(fields, field) !== Values.ABSENT

    operator fun get(field: String): Any? = Values.lookup(fields, field).takeIf { it !== Values.ABSENT }?.let { Values.copy(it) }

    /** Int and Long accept any whole number; other classes need a value of that class. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(field: String, valueType: Class<T>): T? {
        val value = get(field) ?: return null
        return when {
            valueType == Int::class.java || valueType == Int::class.javaObjectType -> wholeNumber(field, value).toInt()
            valueType == Long::class.java || valueType == Long::class.javaObjectType -> wholeNumber(field, value)
            valueType.isInstance(value) -> value
            else -> throw RuntimeException("Field '$field' is not a ${valueType.name}")
        } as T
    }

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getLong(field: String): Long? = (typed<Number>(field))?.toLong()

    fun getDouble(field: String): Double? = (typed<Number>(field))?.toDouble()

    internal fun sameAs(other: DocumentSnapshot) = id == other.id && fields == other.fields

    private inline fun <reified T> typed(field: String): T? = when (val value = get(field)) {
        null -> null
        is T -> value
        else -> throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }

    private fun wholeNumber(field: String, value: Any): Long = when {
        value is Long -> value
        value is Double && value % 1.0 == 0.0 -> value.toLong()
        else -> throw RuntimeException("Field '$field' is not a whole number")
    }
}

/** A document that a query matched (it always exists). */
class QueryDocumentSnapshot internal constructor(id: String, fields: HashMap<String, Any?>) : DocumentSnapshot(id, fields)
