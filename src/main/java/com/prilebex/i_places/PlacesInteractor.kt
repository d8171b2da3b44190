/*
 * Forwards each place search query unchanged to the repository and returns its result as is.
 */
package com.prilebex.i_places

import com.prilebex.i_places.repository.PlacesRepository

class PlacesInteractor(private val repository: PlacesRepository) {
    suspend fun searchForPlaces(query: String) = repository.searchForPlaces(query)
}
