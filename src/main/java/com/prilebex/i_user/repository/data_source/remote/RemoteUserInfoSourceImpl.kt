/*
 * Reads and writes user profiles in Firestore across three collections: "users" holds basic info,
 * and "user_full_profile" and "lawyer_full_profile" hold extended profiles, all keyed by user id.
 * Reads fetch a snapshot and turn it into domain objects through UserInfoMapper, with results
 * wrapped in RequestResult. Writes build a map from field names to values out of the domain object
 * or request. For the extended profiles, the snapshot returned by the write is passed back through
 * the same mapper. The only shared state is the injected database and mapper, so the methods can
 * be called in any order.
 */
package com.prilebex.i_user.repository.data_source.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.firebase.error.UserUpdateException
import com.prilebex.firebase.getSnapshot
import com.prilebex.firebase.setAndWaitResult
import com.prilebex.i_user.UserInfoMapper
import com.prilebex.i_user.request.LoadUsersRequest
import com.prilebex.i_user.request.UpdateExtendedLawyerInfoRequest
import com.prilebex.i_user.request.UpdateExtendedUserInfoRequest
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class RemoteUserInfoSourceImpl(
    private val database: FirebaseFirestore,
    private val mapper: UserInfoMapper,
) : RemoteUserSource {


    override suspend fun loadUserInfo(userId: String): RequestResult<UserInfo> {
        // On success the snapshot is mapped to UserInfo; on error the same error object is passed
        // on unchanged.
        return when (val result = database.collection("users").document(userId).getSnapshot()) {
            is RequestResult.Success -> RequestResult.Success(data = mapper.snapshotToInfo(result.data))
            is RequestResult.Error -> RequestResult.Error(error = result.error)
        }
    }

    override suspend fun extendedUserInfo(userId: String): RequestResult<ExtendedUserInfo> {
        return database.collection("user_full_profile").document(userId).getSnapshot()
            .mapResult { mapper.snapshotToExtendedInfo(it) }
    }

    override suspend fun extendedLawyerInfo(userId: String): RequestResult<ExtendedLawyerInfo> {
        return database.collection("lawyer_full_profile").document(userId).getSnapshot()
            .mapResult { mapper.snapshotToExtendedLawyerInfo(it) }
    }

    /**
     * Suspends until Firestore's completion listener fires. Any failure is reported as a new
     * UserUpdateException, and the task's own exception is not passed on. On success the caller's
     * own userInfo is returned rather than a fresh read.
     */
    override suspend fun saveUserInfo(userInfo: UserInfo): RequestResult<UserInfo> =
        suspendCancellableCoroutine { continuation ->
            val map = mutableMapOf<String, Any?>()
            // The id is not written as a field, because it is the document key. Null properties
            // are stored as explicit nulls in the map.
            map["first_name"] = userInfo.firstName
            map["last_name"] = userInfo.lastName
            map["is_lawyer"] = userInfo.isLawyer
            map["phone"] = userInfo.mobilePhone
            map["fcm_token"] = userInfo.fcmToken

            // SetOptions.merge() leaves document fields that are absent from the map in place
            // rather than overwriting the whole document.
            database.collection("users").document(userInfo.id).set(map, SetOptions.merge())
                .addOnCompleteListener {
                    if (it.isSuccessful) continuation.resume(RequestResult.Success(userInfo))
                    else continuation.resume(RequestResult.Error(error = UserUpdateException()))
                }
        }

    override suspend fun saveExtendedUserInfo(request: UpdateExtendedUserInfoRequest): RequestResult<ExtendedUserInfo> {
        // Only non-null request fields are put in the map, so a null field is left out instead of
        // being written as null.
        val map = mutableMapOf<String, Any?>()

        if (request.email != null) map["email"] = request.email
        if (request.position != null) map["position"] = request.position
        if (request.about != null) map["about"] = request.about
        if (request.address != null) map["address"] = request.address
        if (request.additionalPhone != null) map["additional_phone"] = request.additionalPhone
        // The avatar is stored as a nested map with avatar_name and avatar_path keys.
        if (request.avatar != null) map["avatar"] = mapOf(
            "avatar_name" to request.avatar.fileName,
            "avatar_path" to request.avatar.path,
        )

        // The snapshot produced by the write is mapped to ExtendedUserInfo.
        return database.collection("user_full_profile")
            .setAndWaitResult(map, request.id)
            .mapResult { mapper.snapshotToExtendedInfo(it) }
    }

    override suspend fun saveExtendedLawyerInfo(request: UpdateExtendedLawyerInfoRequest): RequestResult<ExtendedLawyerInfo> {
        val map = mutableMapOf<String, Any?>()

        if (request.email != null) map["email"] = request.email
        if (request.about != null) map["about"] = request.about
        if (request.practiceArea != null) map["practice_area"] = request.practiceArea
        if (request.freeConsultation != null) map["free_consultation"] = request.freeConsultation
        if (request.hourlyRate != null) map["hourly_rate"] = request.hourlyRate
        if (request.officeAddress != null) map["office_address"] = request.officeAddress
        if (request.officePhone != null) map["office_phone"] = request.officePhone
        if (request.officeSite != null) map["office_site"] = request.officeSite
        if (request.avatar != null) map["avatar"] = mapOf(
            "avatar_name" to request.avatar.fileName,
            "avatar_path" to request.avatar.path)
        if (request.facebook != null) map["facebook"] = request.facebook
        if (request.linkedin != null) map["linkedin"] = request.linkedin
        // Each photo reuses the avatar_ key names and adds avatar_description. The list keeps the
        // request's order.
        if (request.photos != null) map["photos"] = request.photos.map { photo ->
            mapOf(
                "avatar_name" to photo.fileName,
                "avatar_path" to photo.path,
                "avatar_description" to photo.description
            )
        }
        if (request.education != null) map["education"] = request.education.map { education ->
            mapOf(
                "education_name" to education.name,
                "education_degree" to education.degree,
            )
        }
        // Years are stored as strings, so a startYear of 2015 is written as "2015".
        if (request.career != null) map["career"] = request.career.map { career ->
            mapOf(
                "career_name" to career.companyName,
                "career_start" to career.startYear.toString(),
                "career_end" to career.endYear.toString(),
            )
        }
        if (request.position != null) map["position"] = request.position
        if (request.slogan != null) map["slogan"] = request.slogan
        if (request.userLocation != null) map["user_location"] = request.userLocation
        if (request.publications != null) map["publications"] = request.publications.map { publication ->
            mapOf(
                "publication_name" to publication.name,
                "publication_url" to publication.url,
            )
        }

        return database.collection("lawyer_full_profile")
            .setAndWaitResult(map, request.id)
            .mapResult { mapper.snapshotToExtendedLawyerInfo(it) }
    }

    override suspend fun loadUsers(
        request: LoadUsersRequest,
    ): RequestResult<List<UserInfo>> {
        // The whole "users" collection is fetched and filtered on the client. The lazy sequence
        // maps and filters each document in a single pass, and an empty collection gives an empty
        // list.
        return database.collection("users").getSnapshot()
            .mapResult {
                it.documents.asSequence()
                    .map { documentSnapshot ->
                        mapper.snapshotToInfo(documentSnapshot)
                    }
                    .filter { userInfo -> request.filter(userInfo) }
                    .toList()
            }
    }

    override suspend fun loadUsersInfoByIds(ids: List<String>): RequestResult<List<UserInfo>> {
        // The whole collection is fetched here as well. Documents are matched by document id
        // before mapping, so only matches are converted. The result follows the collection's
        // order, not the order of ids. An id listed twice still yields one entry, and an id with
        // no document yields none.
        return when (val userInfoSnapShot = database.collection("users").getSnapshot()) {
            is RequestResult.Success -> {
                RequestResult.Success(data = userInfoSnapShot.data.documents
                    .filter { ids.contains(it.id) }
                    .map { mapper.snapshotToInfo(it) })
            }
            is RequestResult.Error -> {
                RequestResult.Error(error = userInfoSnapShot.error)
            }
        }
    }
}
