/*
 * Forwards support-id lookups, syncing, the stored app-open count and the first-login flag to the
 * repository.
 */
package com.prilebex.i_support

import com.prilebex.i_support.repository.SupportRepository

class SupportInteractor(private val repository: SupportRepository) {

    val localSupportsIds get() = repository.localSupportIds

    /**
     * Reads the repository's stored ids on every call, so it only sees ids kept by the last
     * successful sync.
     */
    fun isUserSupport(id: String) = localSupportsIds.contains(id)

    suspend fun syncLocalSupportIds() = repository.syncLocalSupportIds()

    var countOfTimesAppOpened
        get() = repository.countOfTimesAppOpened
        set(count) {
            repository.countOfTimesAppOpened = count
        }

    var firstLogIn
        get() = repository.firstLogIn
        set(isLoggedIn) {
            repository.firstLogIn = isLoggedIn
        }

}
