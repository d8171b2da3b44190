// Stand-in for Firestore's DocumentChange: how a document entered, changed in or left a listener's query.
package com.google.firebase.firestore

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {

    enum class Type { ADDED, MODIFIED, REMOVED }
}
