/*
 * Keeps support ids in a local source that is refreshed from a remote source. The app-open count
 * and first-login flag are stored in SharedPreferences. A sync changes local ids only when the
 * remote call succeeds, so a failed sync leaves the last stored list in place.
 */
package com.prilebex.i_support.repository

import android.content.SharedPreferences
import com.prilebex.base.utils.doOnSuccess
import com.prilebex.i_support.repository.data_source.local.LocalSupportSource
import com.prilebex.i_support.repository.data_source.remote.RemoteSupportSource

internal class SupportRepositoryImpl(
        private val localSource: LocalSupportSource,
        private val remoteSource: RemoteSupportSource,
        private val sharedPreferences: SharedPreferences
) : SupportRepository {

    override var countOfTimesAppOpened : Int
        get() = sharedPreferences.getInt(OPEN_COUNT , 0)

        set(count){
            // apply() writes asynchronously, but later reads through the same preferences see the
            // new value at once.
            sharedPreferences.edit().putInt(OPEN_COUNT, count).apply()
        }

    override var firstLogIn : Boolean
        get() = sharedPreferences.getBoolean(FIRST_LOG_IN, false)

        set(isLoggedIn){
            sharedPreferences.edit().putBoolean(FIRST_LOG_IN, isLoggedIn).apply()
        }

    override val localSupportIds get() = localSource.getSupportIds()

    // Fetches the ids remotely and, on success, stores them locally
    override suspend fun syncLocalSupportIds() = remoteSource
        .getSupportIds()
        .doOnSuccess { localSource.updateSupportIds(it) }
}
