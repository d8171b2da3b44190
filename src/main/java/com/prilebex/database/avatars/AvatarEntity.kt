/*
 * Maps one row of the users_avatars table to and from the domain UserAvatarInfo, flattening the
 * nested UserAvatar fields into columns. Because userId is the primary key, the table holds at
 * most one avatar per user.
 */
package com.prilebex.database.avatars

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo

@Entity(tableName = "users_avatars")
data class AvatarEntity(
    @PrimaryKey
    val userId: String,
    val fileName: String,
    val path: String,
    val description: String,
) {

    fun toUserAvatarInfo() = UserAvatarInfo(
        userId = userId,
        userAvatar = UserAvatar(
            fileName = fileName,
            path = path,
            description = description,
        ),
    )

    companion object {

        fun fromUserAvatarInfo(info: UserAvatarInfo) = AvatarEntity(
            userId = info.userId,
            fileName = info.userAvatar.fileName,
            path = info.userAvatar.path,
            description = info.userAvatar.description,
        )

    }
}
