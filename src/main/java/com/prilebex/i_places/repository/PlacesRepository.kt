/*
 * Contract for a suspending place search that wraps matching place strings in RequestResult.
 */
package com.prilebex.i_places.repository

import com.prilebex.base.utils.RequestResult

interface PlacesRepository {
    suspend fun searchForPlaces(query: String): RequestResult<List<String>>
}
