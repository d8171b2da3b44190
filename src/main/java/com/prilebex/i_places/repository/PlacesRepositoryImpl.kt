/*
 * Answers place searches by passing every query straight to the remote source, with no caching,
 * local storage or change to the result.
 */
package com.prilebex.i_places.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.i_places.repository.remote.PlacesRemoteSource

class PlacesRepositoryImpl(private val remoteSource: PlacesRemoteSource) : PlacesRepository {
    override suspend fun searchForPlaces(query: String): RequestResult<List<String>> {
        return remoteSource.searchForPlaces(query)
    }

}
