// Stand-in for Firestore's settings: the in-memory database keeps its data for the life of the process either way.
package com.google.firebase.firestore

class FirebaseFirestoreSettings private constructor(val isPersistenceEnabled: Boolean) {

    class Builder {
        private var persistenceEnabled = true

        fun setPersistenceEnabled(enabled: Boolean): Builder = apply { persistenceEnabled = enabled }

        fun build() = FirebaseFirestoreSettings(persistenceEnabled)
    }
}
