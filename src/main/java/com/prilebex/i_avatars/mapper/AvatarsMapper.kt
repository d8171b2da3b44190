/*
 * Turns a Firestore document into a UserAvatarInfo, pairing the document id with an avatar read
 * from its nested "avatar" map.
 */
package com.prilebex.i_avatars.mapper

import com.google.firebase.firestore.DocumentSnapshot
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo

class AvatarsMapper {

    fun snapshotToFullUserAvatarInfo(document: DocumentSnapshot): UserAvatarInfo {
        return UserAvatarInfo(
            document.id,
            createAvatar(document)
        )
    }

    private fun createAvatar(document: DocumentSnapshot): UserAvatar{
        return try {
            // If the map is absent, or a field is missing or not a String, that field becomes an
            // empty string. The catch turns any exception thrown here into an avatar with three
            // empty fields.
            val avatarMap = document.get("avatar") as? Map<*, *>

            return UserAvatar(
                avatarMap?.get("avatar_name") as? String ?: "",
                avatarMap?.get("avatar_path") as? String ?: "",
                avatarMap?.get("avatar_description") as? String ?: ""
            )
        }catch (e: Exception){
            UserAvatar("", "", "")
        }
    }
}
