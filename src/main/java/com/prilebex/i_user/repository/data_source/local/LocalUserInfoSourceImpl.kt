/*
 * Serves the user's own profile in three forms (basic, extended and extended lawyer) from local
 * storage, keeping a soft-cached copy of each so repeated reads skip storage and mapping until the
 * garbage collector clears it. A read checks its cache, and on a miss loads the entity, maps it to
 * a domain model and caches it. A save replaces the cache and then writes the mapped entity. Each
 * form has its own storage and cache field, and every method catches exceptions and returns them
 * as RequestResult.Error.
 */
package com.prilebex.i_user.repository.data_source.local

import com.prilebex.base.utils.RequestResult
import com.prilebex.database.user.ExtendedLawyerInfoStorage
import com.prilebex.database.user.ExtendedUserInfoStorage
import com.prilebex.database.user.UserInfoStorage
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.UserInfoMapper
import java.lang.ref.SoftReference

internal class LocalUserInfoSourceImpl(
    private val storage: UserInfoStorage,
    private val extendedStorage: ExtendedUserInfoStorage,
    private val extendedLawyerStorage: ExtendedLawyerInfoStorage,
    private val mapper: UserInfoMapper
) : LocalUserSource {

    // Soft-cached copies of the stored profiles; reloaded from storage once collected
    private var userInfo: SoftReference<UserInfo?> = SoftReference(null)
    private var fullUserInfo: SoftReference<ExtendedUserInfo?> = SoftReference(null)
    private var fullLawyerInfo: SoftReference<ExtendedLawyerInfo?> = SoftReference(null)

    override suspend fun getSelfProfile(): RequestResult<UserInfo> {
        return try {
            // The referent is read once into a local, so a collection between the null check and
            // the return cannot turn the result into null.
            var user = userInfo.get()
            if (user == null) {
                // On a miss, an exception from storage or the mapper goes to the catch below, and
                // the cache stays empty for the next call to retry.
                user = mapper.entityToInfo(storage.get())
                userInfo = SoftReference(user)
            }

            RequestResult.Success(user)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    /**
     * Same path as getSelfProfile, using the extended storage and mapper function.
     */
    override suspend fun getExtendedSelfProfile(): RequestResult<ExtendedUserInfo> {
        return try {
            var user = fullUserInfo.get()
            if (user == null) {
                user = mapper.entityToExtendedInfo(extendedStorage.get())
                fullUserInfo = SoftReference(user)
            }

            RequestResult.Success(user)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun getExtendedSelfLawyerProfile(): RequestResult<ExtendedLawyerInfo> {
        return try {
            var user = fullLawyerInfo.get()
            if (user == null) {
                user = mapper.entityToExtendedLawyerInfo(extendedLawyerStorage.get())
                fullLawyerInfo = SoftReference(user)
            }

            RequestResult.Success(user)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    /**
     * Success returns the very instance passed in, and that instance also becomes the cached copy
     * that later reads return.
     */
    override suspend fun saveSelfProfile(userInfo: UserInfo): RequestResult<UserInfo> {
        return try {
            this.userInfo = SoftReference(userInfo)
            storage.put(mapper.infoToEntity(userInfo))
            RequestResult.Success(userInfo)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun saveExtendedSelfProfile(userInfo: ExtendedUserInfo): RequestResult<ExtendedUserInfo> {
        return try {
            this.fullUserInfo = SoftReference(userInfo)
            extendedStorage.put(mapper.extendedInfoToEntity(userInfo))
            RequestResult.Success(userInfo)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

    override suspend fun saveExtendedSelfLawyerProfile(userInfo: ExtendedLawyerInfo): RequestResult<ExtendedLawyerInfo> {
        return try {
            this.fullLawyerInfo = SoftReference(userInfo)
            extendedLawyerStorage.put(mapper.extendedLawyerInfoToEntity(userInfo))
            RequestResult.Success(userInfo)
        } catch (e: Exception) {
            RequestResult.Error(e)
        }
    }

}
