/*
 * Room data access for users_avatars: insert one or many rows, delete all rows, or read all of
 * them.
 */
package com.prilebex.database.avatars

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

@Dao
abstract class AvatarsDao {

    /**
     * REPLACE overwrites the existing row when a userId is already stored.
     */
    @Insert(onConflict = REPLACE)
    abstract fun insertAvatar(userAvatar: AvatarEntity)

    @Insert(onConflict = REPLACE)
    abstract fun insertAvatars(usersAvatars: List<AvatarEntity>)

    @Query("DELETE FROM users_avatars")
    abstract fun deleteAvatars()

    @Query("SELECT * FROM users_avatars")
    abstract fun getAllAvatars(): List<AvatarEntity>

}
