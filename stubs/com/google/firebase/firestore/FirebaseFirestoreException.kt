// Stand-in for Firestore's error type: a failed write or read of the in-memory database.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String) : FirebaseException(message)
