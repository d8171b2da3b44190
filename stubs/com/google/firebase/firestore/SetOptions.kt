// Stand-in for Firestore's SetOptions: set() either replaces the document or merges into it.
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {

    companion object {
        internal val OVERWRITE = SetOptions(false)
        private val MERGE = SetOptions(true)

        /** Fields not named in the data are kept; nested maps are merged, other values replaced. */
        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}
