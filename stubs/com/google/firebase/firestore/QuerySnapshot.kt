// Stand-in for Firestore's QuerySnapshot: the documents a query matched, and the changes since the listener's last one.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    val documents: List<QueryDocumentSnapshot>,
    val documentChanges: List<DocumentChange>,
)
