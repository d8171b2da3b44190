package com.prilebex.i_user

import com.google.firebase.messaging.FirebaseMessaging
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapRequestResults
import com.prilebex.base.utils.mapResult
import com.prilebex.base.utils.onErrorReturn
import com.prilebex.database.user.ExtendedLawyerInfoStorage
import com.prilebex.database.user.ExtendedUserInfoStorage
import com.prilebex.database.user.UserInfoStorage
import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserInfo
import com.prilebex.firebase.error.CurrentUserNotFoundException
import com.prilebex.firebase.error.FirestoreDocumentNotFoundException
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_user.repository.UserInfoRepository
import com.prilebex.i_user.request.LoadUsersRequest
import com.prilebex.i_user.request.UpdateExtendedLawyerInfoRequest
import com.prilebex.i_user.request.UpdateExtendedUserInfoRequest
import com.prilebex.i_user.request.UpdateUserAvatarRequest
import com.prilebex.i_user.request.UpdateUserCareerRequest
import com.prilebex.i_user.request.UpdateUserEducationRequest
import com.prilebex.i_user.request.UpdateUserPublicationRequest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class UserInteractor(
    private val repository: UserInfoRepository,
    private val authInteractor: AuthInteractor,
    private val storage: UserInfoStorage,
    private val extendedStorage: ExtendedUserInfoStorage,
    private val extendedLawyerStorage: ExtendedLawyerInfoStorage,
    private val mapper: UserInfoMapper,
    private val featureRequest: UserInteractorFeatureRequest,
) {

    suspend fun loadLocalSelfProfileInfo(): RequestResult<UserInfo> {
        return repository.loadLocalSelfInfo()
    }

    suspend fun remoteUserInfo(userId: String): RequestResult<UserInfo> {
        return repository.remoteUserInfo(userId)
    }

    suspend fun remoteExtendedUserInfoSafe(userId: String): RequestResult<ExtendedUserInfo> {
        // Read errors become an empty ExtendedUserInfo, so remoteFullUserInfo fails only when the
        // base user info fails.
        return repository.remoteExtendedUserInfo(userId).onErrorReturn { ExtendedUserInfo() }
    }

    fun getUserInfo(): UserInfo {
        return mapper.entityToInfo(storage.get())
    }

    fun getExtendedUserInfo(): ExtendedUserInfo {
        return mapper.entityToExtendedInfo(extendedStorage.get())
    }

    fun getExtendedLawyerUserInfo(): ExtendedLawyerInfo {
        return mapper.entityToExtendedLawyerInfo(extendedLawyerStorage.get())
    }

    suspend fun localFullSelfUserInfo(): RequestResult<FullUserInfo> {
        val localSelfInfoResult = loadLocalSelfProfileInfo()
        val extendedUserInfoResult = repository.loadLocalExtendedSelfInfo()
        return localSelfInfoResult.mapRequestResults(
            additionalRequest = extendedUserInfoResult,
            mapper = { userInfo, extendedUserInfo -> FullUserInfo(userInfo, extendedUserInfo) },
        )
    }

    suspend fun localFullSelfLawyerInfo(): RequestResult<FullLawyerInfo> {
        val localSelfInfoResult = loadLocalSelfProfileInfo()
        val extendedUserInfoResult = repository.loadLocalExtendedSelfLawyerInfo()
        return localSelfInfoResult.mapRequestResults(
            additionalRequest = extendedUserInfoResult,
            mapper = { userInfo, extendedLawyerInfo -> FullLawyerInfo(userInfo, extendedLawyerInfo) },
        )
    }

    suspend fun remoteFullUserInfo(userId: String): RequestResult<FullUserInfo> {
        val userInfoResult = remoteUserInfo(userId)
        val extendedUserInfoResult = remoteExtendedUserInfoSafe(userId)
        return userInfoResult.mapRequestResults(
            additionalRequest = extendedUserInfoResult,
            mapper = { userInfo, extendedUserInfo -> FullUserInfo(userInfo, extendedUserInfo) }
        )
    }

    suspend fun remoteFullLawyerInfo(userId: String): RequestResult<FullLawyerInfo> {
        val userInfoResult = remoteUserInfo(userId)
        val extendedLawyerUserInfoResult = remoteExtendedLawyerInfoSafe(userId)
        return userInfoResult.mapRequestResults(
            additionalRequest = extendedLawyerUserInfoResult,
            mapper = { userInfo, extendedLawyerInfo -> FullLawyerInfo(userInfo, extendedLawyerInfo) }
        )
    }

    suspend fun remoteExtendedLawyerInfoSafe(userId: String): RequestResult<ExtendedLawyerInfo> {
        // Read errors become an empty ExtendedLawyerInfo, so a missing lawyer record does not fail
        // remoteFullLawyerInfo or the search.
        return repository.remoteExtendedLawyerInfo(userId).onErrorReturn { ExtendedLawyerInfo() }
    }

    suspend fun createUserIfNeeded(
        id: String,
        phone: String,
    ): RequestResult<UserInfo> {
        val localInfoResult = remoteUserInfo(userId = id)
        val userInfoResult = when (localInfoResult) {
            is RequestResult.Error -> {
                // Only a missing user document means "new user". Any other read error is returned
                // unchanged and nothing is written.
                if (localInfoResult.error is FirestoreDocumentNotFoundException) {
                    // Пользователь не был найден
                    val newUser = UserInfo(id = id, phone = phone)
                    repository.updateRemoteInfo(userInfo = newUser)
                        .doOnSuccess { result ->
                            val newAccountInfo = remoteUserInfo(userId = result.id)
                            newAccountInfo.doOnSuccess {
                                // isNew is true only on this creation path. The existing-user
                                // branch below sets it to false.
                                it.isNew = true
                                repository.updateLocalSelfInfo(userInfo = it)
                            }
                        }
                } else {
                    // Другая ошибка
                    localInfoResult
                }
            }
            is RequestResult.Success -> {
                localInfoResult.data.isNew = false
                repository.updateLocalSelfInfo(userInfo = localInfoResult.data)
                localInfoResult
            }
        }
        // These steps run only when the user record was read or created. An error from the FCM
        // token fetch is thrown out of this method, not wrapped in a RequestResult.
        return userInfoResult.doOnSuccess {
            // Cоздаем расширенные данные пользователя
            createExtendedInfoIfNeeded(userId = id)
            updateSelfUserInfo(fcmToken = getUserFcmToken())
        }
    }

    suspend fun updateSelfUserInfo(
        isLawyer: Boolean,
        name: String,
        secondName: String,
    ): RequestResult<UserInfo> {
        // Unlike the fcmToken overload, this one throws when no user is signed in, so callers must
        // catch it.
        val userId = authInteractor.getUserIdOrNull() ?: throw CurrentUserNotFoundException()
        return remoteUserInfo(userId = userId).map { userInfo ->
            val updatedInfo = userInfo.copy(name = name, secondName = secondName, isLawyer = isLawyer)
            repository.updateRemoteInfo(userInfo = updatedInfo)
            updatedInfo
        }
    }

    suspend fun updateSelfUserInfo(fcmToken: String): RequestResult<UserInfo> {
        val userId = authInteractor.getUserIdOrNull() ?: return RequestResult.Error(CurrentUserNotFoundException())
        return remoteUserInfo(userId = userId).map { userInfo ->
            val updatedInfo = userInfo.copy(fcmToken = fcmToken)
            repository.updateRemoteInfo(userInfo = updatedInfo)
            updatedInfo
        }
    }

    suspend fun createExtendedInfoIfNeeded(userId: String) {
        val extendedInfo = repository.remoteExtendedUserInfo(userId = userId)
        // Any read error, not only a missing document, leads to writing a record that holds only
        // the id. The write result is used only to refresh the local copy.
        if (extendedInfo is RequestResult.Error) {
            repository.updateRemoteExtendedInfo(extendedInfo = UpdateExtendedUserInfoRequest(id = userId))
                .doOnSuccess { result -> repository.updateLocalExtendedSelfInfo(extendedInfo = result) }
        } else if (extendedInfo is RequestResult.Success) {
            repository.updateLocalExtendedSelfInfo(extendedInfo = extendedInfo.data)
        }

        val extendedLawyerInfo = repository.remoteExtendedLawyerInfo(userId = userId)
        if (extendedLawyerInfo is RequestResult.Error) {
            repository.updateRemoteExtendedLawyerInfo(extendedInfo = UpdateExtendedLawyerInfoRequest(id = userId))
                .doOnSuccess { result -> repository.updateLocalExtendedSelfLawyerInfo(extendedInfo = result) }
        } else if (extendedLawyerInfo is RequestResult.Success) {
            repository.updateLocalExtendedSelfLawyerInfo(extendedInfo = extendedLawyerInfo.data)
        }
    }

    suspend fun updateFullUserInfo(
        firstName: String,
        lastName: String,
        mobilePhone: String,
        extendedUserInfo: ExtendedUserInfo,
    ): RequestResult<FullUserInfo> {
        // The id comes from local storage, so the self profile must already be cached, for example
        // by createUserIfNeeded.
        val userId = getUserInfo().id
        val updateExtendedUserInfoRequest = UpdateExtendedUserInfoRequest(
            id = userId,
            email = extendedUserInfo.email,
            position = extendedUserInfo.position,
            about = extendedUserInfo.about,
            address = extendedUserInfo.address,
            additionalPhone = extendedUserInfo.additionalPhone,
            avatar = UpdateUserAvatarRequest(
                fileName = extendedUserInfo.avatar.fileName,
                path = extendedUserInfo.avatar.path,
                description = ""
            ),
        )
        // Only a failed read of the user stops this chain. The results of updateRemoteInfo are
        // dropped, and a failed extended update only skips the local refresh. The returned value
        // is always re-read from local storage, so it shows whatever is cached.
        return remoteUserInfo(userId = userId)
            .map { userInfo ->
                val updatedInfo = userInfo.copy(name = firstName, secondName = lastName, phone = mobilePhone)
                repository.updateRemoteInfo(userInfo = updatedInfo)
                updatedInfo
            }
            .map { updatedInfo -> repository.updateLocalSelfInfo(userInfo = updatedInfo) }
            .map { repository.updateRemoteExtendedInfo(extendedInfo = updateExtendedUserInfoRequest) }
            .map { extendedInfoResult ->
                if (extendedInfoResult is RequestResult.Success) {
                    repository.updateLocalExtendedSelfInfo(extendedInfo = extendedInfoResult.data)
                }
            }
            .mapResult { localFullSelfUserInfo() }
    }

    suspend fun updateFullLawyerInfo(
        firstName: String,
        lastName: String,
        mobilePhone: String,
        extendedLawyerInfo: ExtendedLawyerInfo,
    ): RequestResult<FullLawyerInfo> {
        val userId = getUserInfo().id
        val updateExtendedLawyerInfoRequest = UpdateExtendedLawyerInfoRequest(
            id = userId,
            email = extendedLawyerInfo.email,
            about = extendedLawyerInfo.about,
            practiceArea = extendedLawyerInfo.practiceArea,
            freeConsultation = extendedLawyerInfo.freeConsultation,
            hourlyRate = extendedLawyerInfo.hourlyRate,
            officeAddress = extendedLawyerInfo.officeAddress,
            officePhone = extendedLawyerInfo.officePhone,
            officeSite = extendedLawyerInfo.officeSite,
            avatar = UpdateUserAvatarRequest(
                fileName = extendedLawyerInfo.avatar.fileName,
                path = extendedLawyerInfo.avatar.path,
                description = ""
            ),
            facebook = extendedLawyerInfo.facebook,
            linkedin = extendedLawyerInfo.linkedin,
            photos = extendedLawyerInfo.photos.map { faceInfo ->
                UpdateUserAvatarRequest(
                    fileName = faceInfo.fileName,
                    path = faceInfo.path,
                    description = faceInfo.description,
                )
            },
            education = extendedLawyerInfo.education.map { educationInfo ->
                UpdateUserEducationRequest(
                    name = educationInfo.name,
                    degree = educationInfo.degree,
                )
            },
            career = extendedLawyerInfo.career.map { careerInfo ->
                UpdateUserCareerRequest(
                    companyName = careerInfo.companyName,
                    startYear = careerInfo.startYear,
                    endYear = careerInfo.endYear,
                )
            },
            position = extendedLawyerInfo.position,
            slogan = extendedLawyerInfo.slogan,
            userLocation = extendedLawyerInfo.userLocation,
            publications = extendedLawyerInfo.publications.map { userLawyerPublication ->
                UpdateUserPublicationRequest(name = userLawyerPublication.name, url = userLawyerPublication.url)
            }
        )
        // Same order and failure rules as updateFullUserInfo: remote base info, local base info,
        // remote extended info, then a local read.
        return remoteUserInfo(userId = userId)
            .map { userInfo ->
                val updatedInfo = userInfo.copy(name = firstName, secondName = lastName, phone = mobilePhone)
                repository.updateRemoteInfo(userInfo = updatedInfo)
                updatedInfo
            }
            .map { updatedInfo -> repository.updateLocalSelfInfo(userInfo = updatedInfo) }
            .map { repository.updateRemoteExtendedLawyerInfo(extendedInfo = updateExtendedLawyerInfoRequest) }
            .map { extendedLawyerInfoResult ->
                if (extendedLawyerInfoResult is RequestResult.Success) {
                    repository.updateLocalExtendedSelfLawyerInfo(extendedInfo = extendedLawyerInfoResult.data)
                }
            }
            .mapResult { localFullSelfLawyerInfo() }
    }

    suspend fun loadRemoteUsers(request: LoadUsersRequest): RequestResult<out List<UserInfo>> {
        return repository.loadRemoteUsers(queriesRequest = request)
    }

    suspend fun loadRemoteUsersByIds(ids: List<String>): RequestResult<out List<UserInfo>> {
        return repository.loadRemoteUsersByIds(ids)
    }

    suspend fun prepareUserAvatar(userId: String, avatar: UserAvatar): RequestResult<UserAvatar> {
        // The old file is deleted first. If the delete fails, nothing is uploaded. A blank
        // fileName skips the delete (see deleteUserFile).
        return deleteUserFile(userId, fileName = avatar.fileName)
            .map {
                featureRequest.uploadUserFile(userId, avatar.path)
                    .map { (fileName, path) -> avatar.copy(fileName = fileName, path = path) }
            }
            .mapResult { uploadResult -> uploadResult }
    }

    suspend fun uploadUserFile(userId: String, filePath: String): RequestResult<Pair<String, String>> {
        return featureRequest.uploadUserFile(userId, filePath)
    }

    suspend fun deleteUserFile(userId: String, fileName: String): RequestResult<Unit> {
        // A blank name means no file is stored, so this succeeds without a remote call.
        if (fileName.trim().isEmpty()) {
            return RequestResult.Success(Unit)
        }
        return featureRequest.deleteUserFile(userId = userId, fileName = fileName)
    }

    /**
     * Lookups run one after another, one extended request per user, so 20 users cost 21 requests.
     */
    suspend fun searchLawyersAndTheirAvatarByQuery(query: String): RequestResult<out List<AttorneySearchResultInfo>> =
        loadRemoteUsers(createLawyersSearchRequest(query))
            .map { users ->
                users.map { userInfo ->
                    val extendedLawyerInfo = remoteExtendedLawyerInfoSafe(userInfo.id)
                    val avatar = if (extendedLawyerInfo is RequestResult.Success) extendedLawyerInfo.data.avatar else null
                    AttorneySearchResultInfo(userInfo, avatar)
                }
            }

    suspend fun getAllRemoteUsers(request: LoadUsersRequest): RequestResult<out List<UserInfo>> {
        return repository.loadRemoteUsers(request)
    }

    /**
     * Suspends until the Firebase Task completes. Cancelling the coroutine does not cancel the
     * Task.
     */
    private suspend fun getUserFcmToken(): String = suspendCancellableCoroutine { cancellableContinuation ->
        FirebaseMessaging.getInstance()
            .token
            .addOnFailureListener { exception -> cancellableContinuation.resumeWithException(exception) }
            .addOnSuccessListener { token -> cancellableContinuation.resume(token) }
    }

    private fun createLawyersSearchRequest(query: String): LoadUsersRequest {
        // Splits on single spaces and drops empty pieces, so "Jane  Doe " gives ["Jane", "Doe"].
        // Matching is exact and case-sensitive against searchKeywords. A blank query gives an
        // empty list, which Firestore rejects for array-contains-any.
        val queryItems = query.split(" ").filter { it.isNotBlank() }
        return LoadUsersRequest(
            queriesRequest = { usersQuery -> usersQuery.whereArrayContainsAny("searchKeywords", queryItems) },
        )
    }

}
