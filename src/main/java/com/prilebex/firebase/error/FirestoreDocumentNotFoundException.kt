/*
 * Internal Throwable with no message or cause, recognized by its type.
 */
package com.prilebex.firebase.error

internal class FirestoreDocumentNotFoundException : Throwable()
