/*
 * Maps a Firestore DocumentChange type onto three actions, which RemoteMessageData pairs with a
 * message.
 */
package com.prilebex.i_messages.response

import com.google.firebase.firestore.DocumentChange

sealed class ActionType {
    object Added : ActionType()
    object Deleted : ActionType()
    object Updated : ActionType()

    companion object {
        fun fromDocumentType(type : DocumentChange.Type): ActionType {
            // MODIFIED, and any type other than ADDED or REMOVED, becomes Updated.
            return when(type) {
                DocumentChange.Type.ADDED ->  Added
                DocumentChange.Type.REMOVED -> Deleted
                else -> Updated
            }
        }
    }
}
