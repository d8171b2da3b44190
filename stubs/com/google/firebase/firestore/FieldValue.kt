// Stand-in for Firestore's FieldValue: markers that a write resolves against the stored document.
package com.google.firebase.firestore

sealed class FieldValue {

    internal object Delete : FieldValue()
    internal object ServerTimestamp : FieldValue()
    internal class Increment(val by: Long) : FieldValue()

    companion object {
        /** Removes the field (in update, or in set with merge). */
        @JvmStatic
        fun delete(): FieldValue = Delete

        /** The time the write is applied. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp

        /** Adds to the stored number; a missing or non-numeric field becomes the value itself. */
        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)
    }
}
