/*
 * Contract for a suspending remote search that returns place strings in RequestResult.
 */
package com.prilebex.i_places.repository.remote

import com.prilebex.base.utils.RequestResult

interface PlacesRemoteSource {
    suspend fun searchForPlaces(query: String): RequestResult<List<String>>
}
