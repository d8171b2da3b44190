/*
 * String constants naming stored collections, grouped for users, full user and lawyer profiles,
 * chat rooms and messages, and support.
 */
package com.prilebex.database

object FirestoreCollectionsConstants {
    /** USERS INFORMATION */
    const val USER_COLLECTION = "users"

    /** FULL USERS INFORMATION */
    const val FULL_LAWYER_INFO_COLLECTION = "lawyer_full_profile"
    const val FULL_USER_INFO_COLLECTION = "user_full_profile"


    /** CHATS INFORMATION */
    const val CHAT_ROOMS_COLLECTION = "chat_rooms"
    const val MESSAGES_COLLECTION = "chat_messages"

    /** SUPPORT INFORMATION */
    const val SUPPORT_COLLECTION = "support_ids"
}
