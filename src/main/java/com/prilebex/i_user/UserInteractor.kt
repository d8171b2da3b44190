/*
 * Coordinates profile data for the signed-in user and for other users across a remote repository,
 * local storages and a feature request that handles files and avatars. Reads combine a base
 * UserInfo with an extended user or lawyer record into FullUserInfo or FullLawyerInfo, and a
 * missing extended document counts as an empty one. Writes go remote first, then local, and are
 * chained through RequestResult so that each later step is fed by the result of the step before
 * it. createUserIfNeeded is the sign-in path: it reads or creates the base record, then both
 * extended records, then stores the FCM token. Synchronous getters map the local storages through
 * UserInfoMapper.
 */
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
import com.prilebex.domain.user.UserAvatarInfo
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
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * All constructor fields are read-only and no other state is held, so each read of the current
 * user goes either through repository or is mapped fresh from a storage on that call.
 */
class UserInteractor(
    private val repository: UserInfoRepository,
    private val authInteractor: AuthInteractor,
    private val storage: UserInfoStorage,
    private val extendedStorage: ExtendedUserInfoStorage,
    private val extendedLawyerStorage: ExtendedLawyerInfoStorage,
    private val mapper: UserInfoMapper,
    private val featureRequest: UserInteractorFeatureRequest,
) {

    /**
     * Supplies the base half of both localFullSelfUserInfo and localFullSelfLawyerInfo.
     */
    suspend fun loadLocalSelfProfileInfo(): RequestResult<UserInfo> {
        return repository.loadLocalSelfInfo()
    }

    /**
     * Every remote flow here starts from this read. createUserIfNeeded treats its
     * FirestoreDocumentNotFoundException as the sign that the user does not exist yet.
     */
    suspend fun remoteUserInfo(userId: String): RequestResult<UserInfo> {
        return repository.remoteUserInfo(userId)
    }

    suspend fun remoteExtendedUserInfoSafe(userId: String): RequestResult<ExtendedUserInfo> {
        // A missing document becomes an empty ExtendedUserInfo, so remoteFullUserInfo does not fail
        // for a user who has none. Every other read error is passed on.
        return repository.remoteExtendedUserInfo(userId).onErrorReturn { error ->
            if (error is FirestoreDocumentNotFoundException) RequestResult.Success(ExtendedUserInfo())
            else RequestResult.Error(error)
        }
    }

    /**
     * Computed on every access from UserInfoStorage, so it shows the latest local write.
     * updateFullUserInfo and updateFullLawyerInfo read it for the user id and again for the
     * returned result.
     */
    val userInfo: UserInfo
        get() = mapper.entityToInfo(storage.get())

    /**
     * Mapped fresh from ExtendedUserInfoStorage on each call, with nothing cached here.
     */
    fun getExtendedUserInfo(): ExtendedUserInfo {
        return mapper.entityToExtendedInfo(extendedStorage.get())
    }

    /**
     * Same as getExtendedUserInfo, but reads the lawyer storage.
     */
    fun getExtendedLawyerUserInfo(): ExtendedLawyerInfo {
        return mapper.entityToExtendedLawyerInfo(extendedLawyerStorage.get())
    }

    /**
     * Both local reads run one after the other before they are combined, so the extended read
     * happens even when the base read failed. mapRequestResults then builds FullUserInfo from the
     * two values.
     */
    suspend fun localFullSelfUserInfo(): RequestResult<FullUserInfo> {
        val localSelfInfoResult = loadLocalSelfProfileInfo()
        val extendedUserInfoResult = repository.loadLocalExtendedSelfInfo()
        return localSelfInfoResult.mapRequestResults(
            additionalRequest = extendedUserInfoResult,
            mapper = { userInfo, extendedUserInfo -> RequestResult.Success(FullUserInfo(userInfo, extendedUserInfo)) },
        )
    }

    /**
     * Same shape as localFullSelfUserInfo, with the extended lawyer record as the second half.
     */
    suspend fun localFullSelfLawyerInfo(): RequestResult<FullLawyerInfo> {
        val localSelfInfoResult = loadLocalSelfProfileInfo()
        val extendedUserInfoResult = repository.loadLocalExtendedSelfLawyerInfo()
        return localSelfInfoResult.mapRequestResults(
            additionalRequest = extendedUserInfoResult,
            mapper = { userInfo, extendedLawyerInfo -> RequestResult.Success(FullLawyerInfo(userInfo, extendedLawyerInfo)) },
        )
    }

    /**
     * Uses the safe extended read, so a user who has base info but no extended document gets a
     * FullUserInfo with an empty ExtendedUserInfo rather than an error.
     */
    suspend fun remoteFullUserInfo(userId: String): RequestResult<FullUserInfo> {
        val userInfoResult = remoteUserInfo(userId)
        val extendedUserInfoResult = remoteExtendedUserInfoSafe(userId)
        return userInfoResult.mapRequestResults(
            additionalRequest = extendedUserInfoResult,
            mapper = { userInfo, extendedUserInfo -> RequestResult.Success(FullUserInfo(userInfo, extendedUserInfo)) }
        )
    }

    /**
     * Lawyer counterpart of remoteFullUserInfo. Both remote reads are issued in sequence before
     * their results are combined.
     */
    suspend fun remoteFullLawyerInfo(userId: String): RequestResult<FullLawyerInfo> {
        val userInfoResult = remoteUserInfo(userId)
        val extendedLawyerUserInfoResult = remoteExtendedLawyerInfoSafe(userId)
        return userInfoResult.mapRequestResults(
            additionalRequest = extendedLawyerUserInfoResult,
            mapper = { userInfo, extendedLawyerInfo -> RequestResult.Success(FullLawyerInfo(userInfo, extendedLawyerInfo)) }
        )
    }

    suspend fun remoteExtendedLawyerInfoSafe(userId: String): RequestResult<ExtendedLawyerInfo> {
        // A missing document becomes an empty ExtendedLawyerInfo, so a missing lawyer record does
        // not fail remoteFullLawyerInfo. Every other read error is passed on.
        return repository.remoteExtendedLawyerInfo(userId).onErrorReturn { error ->
            if (error is FirestoreDocumentNotFoundException) RequestResult.Success(ExtendedLawyerInfo())
            else RequestResult.Error(error)
        }
    }

    /**
     * For an existing user this refreshes the local copy and sets isNew to false. For an unknown
     * id it writes a record holding only id and phone, reads that record back, sets isNew to true
     * and stores it locally.
     */
    suspend fun createUserIfNeeded(
        id: String,
        phone: String,
    ): RequestResult<UserInfo> {
        // Despite its name, this holds the result of the remote read. Only
        // FirestoreDocumentNotFoundException is taken to mean that the user does not exist.
        val localInfoResult = remoteUserInfo(userId = id)
        val userInfoResult = when (localInfoResult) {
            is RequestResult.Error -> {
                if (localInfoResult.error is FirestoreDocumentNotFoundException) {
                    // Пользователь не был найден
                    val newUser = UserInfo(id = id, phone = phone)
                    // The written record is read back from the remote side by the id the write
                    // returned. The local copy therefore holds what the server stored, not the
                    // newUser built above.
                    repository.updateRemoteInfo(userInfo = newUser)
                        .doOnSuccess { result ->
                            val newAccountInfo = remoteUserInfo(userId = result.id)
                            newAccountInfo.doOnSuccess {
                                // isNew is set after the remote write, so in this path only the
                                // local copy receives the flag.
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
                // Mutates the returned object in place, so the result returned on the next lines
                // also carries isNew set to false.
                localInfoResult.data.isNew = false
                repository.updateLocalSelfInfo(userInfo = localInfoResult.data)
                localInfoResult
            }
        }
        // These steps run only when the user record was read or created. A failed FCM token
        // fetch saves an empty token.
        return userInfoResult.doOnSuccess {
            // Cоздаем расширенные данные пользователя
            createExtendedInfoIfNeeded(userId = id)
            // updateSelfUserInfo takes the user id from authInteractor, not from the id parameter,
            // so the token is saved for whichever user is signed in.
            updateSelfUserInfo(fcmToken = getUserFcmToken())
        }
    }

    /**
     * Saves the first name, last name, lawyer flag and a freshly fetched FCM token in one copy.
     * With no signed-in user it throws CurrentUserNotFoundException, whereas the fcmToken overload
     * returns that exception inside an Error.
     */
    suspend fun updateSelfUserInfo(
        isLawyer: Boolean,
        name: String,
        secondName: String,
    ): RequestResult<UserInfo> {
        val userId = authInteractor.getUserIdOrNull() ?: throw CurrentUserNotFoundException()
        return remoteUserInfo(userId = userId).map { userInfo ->
            val token = getUserFcmToken()
            // All fields not named here are kept from the remote record by copy.
            val updatedInfo = userInfo.copy(firstName = name, lastName = secondName, isLawyer = isLawyer, fcmToken = token)
            repository.updateRemoteInfo(userInfo = updatedInfo)
            repository.updateLocalSelfInfo(userInfo = updatedInfo)
        }
    }

    suspend fun updateSelfUserInfo(fcmToken: String): RequestResult<UserInfo> {
        val userId = authInteractor.getUserIdOrNull() ?: return RequestResult.Error(CurrentUserNotFoundException())
        return remoteUserInfo(userId = userId).map { userInfo ->
            // Only fcmToken changes. Remote is saved before local; the local result is returned.
            val updatedInfo = userInfo.copy(fcmToken = fcmToken)
            repository.updateRemoteInfo(userInfo = updatedInfo)
            repository.updateLocalSelfInfo(userInfo = updatedInfo)
        }
    }

    /**
     * Runs the same check twice, once for the extended user record and once for the extended
     * lawyer record, so an account gets both documents whatever its isLawyer flag says. It returns
     * nothing, so an error other than a missing document leaves local storage untouched and is not
     * reported to the caller.
     */
    suspend fun createExtendedInfoIfNeeded(userId: String) {
        val extendedInfo = repository.remoteExtendedUserInfo(userId = userId)
        // Only a missing document leads to writing a record that holds only the id. The write
        // result is used only to refresh the local copy.
        if (extendedInfo is RequestResult.Error && extendedInfo.error is FirestoreDocumentNotFoundException) {
            repository.updateRemoteExtendedInfo(request = UpdateExtendedUserInfoRequest(id = userId))
                .doOnSuccess { result -> repository.updateLocalExtendedSelfInfo(userInfo = result) }
        } else if (extendedInfo is RequestResult.Success) {
            repository.updateLocalExtendedSelfInfo(userInfo = extendedInfo.data)
        }

        // The lawyer check runs even when the first block failed, because nothing above returns
        // early.
        val extendedLawyerInfo = repository.remoteExtendedLawyerInfo(userId = userId)
        if (extendedLawyerInfo is RequestResult.Error && extendedLawyerInfo.error is FirestoreDocumentNotFoundException) {
            repository.updateRemoteExtendedLawyerInfo(request = UpdateExtendedLawyerInfoRequest(id = userId))
                .doOnSuccess { result -> repository.updateLocalExtendedSelfLawyerInfo(userInfo = result) }
        } else if (extendedLawyerInfo is RequestResult.Success) {
            repository.updateLocalExtendedSelfLawyerInfo(userInfo = extendedLawyerInfo.data)
        }
    }

    suspend fun updateFullUserInfo(
        firstName: String,
        lastName: String,
        mobilePhone: String,
        extendedUserInfo: ExtendedUserInfo,
    ): RequestResult<FullUserInfo> {
        // The id comes from the locally stored user, not from authInteractor, so the local self
        // record must already be saved, for example by createUserIfNeeded.
        val userId = userInfo.id
        // Only fileName and path are taken from extendedUserInfo.avatar. The avatar description is
        // always sent as an empty string.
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
        // Each step runs only when the one before it succeeded: remote base info, local base info,
        // remote extended info, local extended info. The result pairs the stored user info with
        // the extended info the server returned.
        return remoteUserInfo(userId = userId)
            .map { userInfo -> updateRemoteUserInfo(userInfo, firstName, lastName, mobilePhone) }
            .map { updatedInfo -> updateLocalUserSelfInfo(updatedInfo) }
            .map { updatedInfo -> updateRemoteExtendedUserInfo(updatedInfo, updateExtendedUserInfoRequest) }
            .map { extendedInfo -> updateLocalExtendedSelfUserInfo(extendedInfo) }
            .mapResult { extendedInfo -> FullUserInfo(userInfo, extendedInfo) }
    }

    /**
     * Same chain as updateFullUserInfo, but uses the lawyer request. Photos keep their
     * descriptions, while the main avatar's description is sent empty.
     */
    suspend fun updateFullLawyerInfo(
        firstName: String,
        lastName: String,
        mobilePhone: String,
        extendedLawyerInfo: ExtendedLawyerInfo,
    ): RequestResult<FullLawyerInfo> {
        val userId = userInfo.id
        // Each nested list is converted element by element in its original order, and an empty
        // list in extendedLawyerInfo becomes an empty list in the request.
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
        // remote extended info, then local extended info.
        return remoteUserInfo(userId = userId)
            .map { userInfo -> updateRemoteLawyerInfo(userInfo, firstName, lastName, mobilePhone) }
            .map { updatedInfo -> updateLocalLawyerSelfInfo(updatedInfo) }
            .map { updatedInfo -> updateRemoteExtendedLawyerInfo(updatedInfo, updateExtendedLawyerInfoRequest) }
            .map { extendedInfo -> updateLocalExtendedSelfLawyerInfo(extendedInfo) }
            .mapResult { extendedInfo -> toFullLawyerInfo(extendedInfo) }
    }

    /**
     * Passes the request through unchanged. searchLawyersAndTheirAvatarByQuery calls it with the
     * filter lambda built in createLawyersSearchRequest.
     */
    suspend fun loadRemoteUsers(request: LoadUsersRequest): RequestResult<out List<UserInfo>> {
        return repository.loadRemoteUsers(request)
    }

    /**
     * Passes the id list to the repository as given, with no de-duplication and no empty check
     * here.
     */
    suspend fun loadRemoteUsersByIds(ids: List<String>): RequestResult<out List<UserInfo>> {
        return repository.loadRemoteUsersByIds(ids)
    }

    /**
     * Replaces a user file in three steps: delete the file named by avatar.fileName, upload the
     * file at avatar.path, then copy the returned pair into the avatar. The pair's first value
     * becomes fileName and the second becomes path. A blank old fileName, as for an avatar that
     * was never uploaded, skips the delete and goes straight to the upload.
     */
    suspend fun prepareUserAvatar(userId: String, avatar: UserAvatar): RequestResult<UserAvatar> {
        return deleteUserFile(userId, fileName = avatar.fileName)
            .map { featureRequest.uploadUserFile(userId, avatar.path) }
            .mapResult { (fileName, path) -> avatar.copy(fileName = fileName, path = path) }
    }

    /**
     * prepareUserAvatar reads the returned pair as (fileName, path).
     */
    suspend fun uploadUserFile(userId: String, filePath: String): RequestResult<Pair<String, String>> {
        return featureRequest.uploadUserFile(userId, filePath)
    }

    /**
     * A name that is empty after trimming, for example "  ", means there is nothing to delete. It
     * succeeds without calling featureRequest, which lets prepareUserAvatar run for a first
     * upload.
     */
    suspend fun deleteUserFile(userId: String, fileName: String): RequestResult<Unit> {
        if (fileName.trim().isEmpty()) {
            return RequestResult.Success(Unit)
        }
        return featureRequest.deleteUserFile(userId = userId, fileName = fileName)
    }

    /**
     * The lawyers' avatars are fetched in one request, so 20 users cost 2 requests.
     */
    suspend fun searchLawyersAndTheirAvatarByQuery(query: String): RequestResult<out List<AttorneySearchResultInfo>> =
        loadRemoteUsers(createLawyersSearchRequest(query))
            .map { lawyers -> searchLawyersAvatars(lawyers) }

    /**
     * Same delegation as loadRemoteUsers.
     */
    suspend fun getAllRemoteUsers(request: LoadUsersRequest): RequestResult<out List<UserInfo>> {
        return repository.loadRemoteUsers(request)
    }

    /**
     * Wraps the Firebase token task as a suspend call. The coroutine resumes from whichever
     * listener fires, with the token on success.
     */
    private suspend fun getUserFcmToken(): String = suspendCancellableCoroutine { cancellableContinuation ->
        FirebaseMessaging.getInstance()
            .token
            // A failed token request yields an empty token
            .addOnFailureListener { cancellableContinuation.resume("") }
            .addOnSuccessListener { token -> cancellableContinuation.resume(token) }
    }

    private fun createLawyersSearchRequest(query: String): LoadUsersRequest {
        // Splits on single spaces and drops empty pieces, so "Jane  Doe " gives ["Jane", "Doe"].
        // Non-lawyers never pass, a lawyer passes when a piece is in the first or last name
        // (ignoring case), and a blank query matches no one.
        val queryItems = query.split(" ").filter { it.isNotBlank() }
        // queryItems is computed once per search and captured, so the filter lambda only runs the
        // contains checks for each user.
        return LoadUsersRequest(
            filter = { user ->
                user.isLawyer && (queryItems.any { user.firstName.contains(it, ignoreCase = true) }
                        || queryItems.any { user.lastName.contains(it, ignoreCase = true) })
            },
        )
    }

    /**
     * An empty lawyer list still makes the avatar call, with an empty id list.
     */
    private suspend fun searchLawyersAvatars(lawyers: List<UserInfo>): RequestResult<out List<AttorneySearchResultInfo>> {
        val lawyerIds = lawyers.map { it.id }
        // Only ids go to the remote call; the avatars are rejoined to the full lawyer records in
        // input order.
        return featureRequest.getRemoteLawyersAvatarsInfo(ids = lawyerIds)
            .mapResult { avatars -> toAttorneySearchResults(lawyers, avatars) }
    }

    /**
     * For each lawyer, the first avatar entry with a matching userId is used and any later
     * duplicates are ignored. Example: lawyers [A, B] with an avatar entry for B only give A an
     * empty UserAvatar and B its own, in the order A, B.
     */
    private fun toAttorneySearchResults(
        lawyers: List<UserInfo>,
        from: List<UserAvatarInfo>
    ): List<AttorneySearchResultInfo> {
        val result: MutableList<AttorneySearchResultInfo> = mutableListOf()
        lawyers.forEach { foundLawyer ->
            val userAvatarInfo = from.firstOrNull { it.userId == foundLawyer.id }
            // lawyers without avatar info get an empty avatar
            val userAvatar = userAvatarInfo?.userAvatar ?: UserAvatar()
            // Only the lawyer whose id equals authInteractor.userId is marked as the self profile.
            // The id is read again for each lawyer.
            val isPersonal = foundLawyer.id == authInteractor.userId
            result.add(
                AttorneySearchResultInfo(
                    userInfo = foundLawyer,
                    avatar = userAvatar,
                    isSelfProfile = isPersonal
                )
            )
        }
        return result
    }

    /**
     * Changes only the three contact fields and keeps the rest of the record as it was read
     * remotely.
     */
    private suspend fun updateRemoteUserInfo(
        info: UserInfo,
        firstName: String,
        lastName: String,
        mobilePhone: String
    ): RequestResult<UserInfo> {
        val newUserInfo = info.copy(
            firstName = firstName,
            lastName = lastName,
            mobilePhone = mobilePhone
        )
        return repository.updateRemoteInfo(newUserInfo)
    }

    /**
     * Same copy and write as updateRemoteUserInfo, used as the first step of the lawyer chain.
     */
    private suspend fun updateRemoteLawyerInfo(
        info: UserInfo,
        firstName: String,
        lastName: String,
        mobilePhone: String
    ): RequestResult<UserInfo> {
        val newUserInfo = info.copy(
            firstName = firstName,
            lastName = lastName,
            mobilePhone = mobilePhone
        )
        return repository.updateRemoteInfo(newUserInfo)
    }

    /**
     * Its result feeds the next map step, so the remote extended step runs only after this local
     * save.
     */
    private suspend fun updateLocalUserSelfInfo(info: UserInfo): RequestResult<UserInfo> {
        return repository.updateLocalSelfInfo(info)
    }

    private suspend fun updateLocalLawyerSelfInfo(info: UserInfo): RequestResult<UserInfo> {
        return repository.updateLocalSelfInfo(info)
    }

    /**
     * Runs after the local base save in the chain. The request it sends was built from the
     * caller's ExtendedUserInfo before the chain began.
     */
    private suspend fun updateRemoteExtendedUserInfo(
        info: UserInfo,
        request: UpdateExtendedUserInfoRequest
    ): RequestResult<ExtendedUserInfo> {
        return repository.updateRemoteExtendedInfo(request)
    }

    /**
     * Lawyer counterpart of updateRemoteExtendedUserInfo, sending the request prebuilt in
     * updateFullLawyerInfo.
     */
    private suspend fun updateRemoteExtendedLawyerInfo(
        info: UserInfo,
        request: UpdateExtendedLawyerInfoRequest
    ): RequestResult<ExtendedLawyerInfo> {
        return repository.updateRemoteExtendedLawyerInfo(request)
    }

    /**
     * Its result is the extended info that mapResult wraps into FullUserInfo.
     */
    private suspend fun updateLocalExtendedSelfUserInfo(
        info: ExtendedUserInfo
    ): RequestResult<ExtendedUserInfo> {
        return repository.updateLocalExtendedSelfInfo(info)
    }

    /**
     * Its result is what toFullLawyerInfo receives at the end of updateFullLawyerInfo.
     */
    private suspend fun updateLocalExtendedSelfLawyerInfo(
        info: ExtendedLawyerInfo
    ): RequestResult<ExtendedLawyerInfo> {
        return repository.updateLocalExtendedSelfLawyerInfo(info)
    }

    /**
     * userInfo here is the property, read from storage at this moment, after the chain's local
     * base save has run.
     */
    private fun toFullLawyerInfo(
        info: ExtendedLawyerInfo
    ): FullLawyerInfo {
        return FullLawyerInfo(userInfo, info)
    }

}
