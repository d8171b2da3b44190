// Stand-in for Firebase's FirebaseException: the base of the errors the Firebase stand-ins report.
package com.google.firebase

open class FirebaseException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
