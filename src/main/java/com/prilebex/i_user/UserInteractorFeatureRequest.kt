/*
 * Declares suspending operations to upload and delete a user's files and to fetch avatar info for
 * a list of ids, each result wrapped in RequestResult.
 */
package com.prilebex.i_user

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.UserAvatarInfo

interface UserInteractorFeatureRequest {
    suspend fun uploadUserFile(
        userId: String,
        filePath: String
    ): RequestResult<Pair<String, String>>

    suspend fun deleteUserFile(
        userId: String,
        fileName: String
    ): RequestResult<Unit>

    suspend fun getRemoteLawyersAvatarsInfo(
        ids: List<String>
    ): RequestResult<List<UserAvatarInfo>>
}
