/*
 * Looks up avatar info in two Firestore collections, one holding lawyer profiles and one holding
 * user profiles. Each method loads the whole collection through getSnapshot. It keeps only the
 * documents whose id is in the requested list and converts each one with AvatarsMapper inside
 * mapResult.
 */
package com.prilebex.i_avatars.repository.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.firebase.getSnapshot
import com.prilebex.i_avatars.mapper.AvatarsMapper

internal class RemoteAvatarsSourceImpl(
    private val database: FirebaseFirestore,
    private val mapper: AvatarsMapper
) : RemoteAvatarsSource {

    override suspend fun getLawyersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> {
        // The whole collection is read, and filtering by id happens afterwards on the client.
        val lawyerAvatarsInfoSource = database.collection("lawyer_full_profile")
            .getSnapshot()
        return lawyerAvatarsInfoSource.mapResult {
            it.documents
                .filter { document ->
                    document.id in ids
                }
                .map { document ->
                    mapper.snapshotToFullUserAvatarInfo(document)
                }
        }
    }

    override suspend fun getUsersAvatarsInfo(ids: List<String>): RequestResult<List<UserAvatarInfo>> {
        // This is the same flow as the lawyer lookup, run against the user profile collection.
        val userAvatarsInfoSource = database.collection("user_full_profile")
            .getSnapshot()
        return userAvatarsInfoSource.mapResult {
            it.documents
                .filter { document ->
                    document.id in ids
                }
                .map { document ->
                    mapper.snapshotToFullUserAvatarInfo(document)
                }
        }
    }
}
