/*
 * Serves the user module's file and avatar requests by delegating to the upload and avatars
 * interactors. AvatarsInteractor comes in through the constructor. UploadInteractor is resolved
 * lazily from Koin on first use, so it must be registered before any file call runs.
 */
package com.prilebex.skylex_app.mediator

import com.example.i_upload.UploadInteractor
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_user.UserInteractorFeatureRequest
import org.koin.core.KoinComponent
import org.koin.core.inject

class UserInteractorFeatureRequestImpl(
    private val avatarsInteractor: AvatarsInteractor
) : UserInteractorFeatureRequest, KoinComponent {

    private val uploadInteractor by inject<UploadInteractor>()

    override suspend fun deleteUserFile(userId: String, fileName: String): RequestResult<Unit> {
        return uploadInteractor.deleteFileByName(userId, fileName)
    }

    override suspend fun uploadUserFile(
        userId: String,
        filePath: String
    ): RequestResult<Pair<String, String>> {
        // On success, the upload result is reduced to a pair of (remoteName, remotePath), in that
        // order.
        return uploadInteractor.uploadUserFile(userId, filePath).mapResult {
            Pair(it.remoteName, it.remotePath)
        }
    }

    override suspend fun getRemoteLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> {
        return avatarsInteractor.getRemoteLawyersAvatarsInfo(ids)
    }
}
