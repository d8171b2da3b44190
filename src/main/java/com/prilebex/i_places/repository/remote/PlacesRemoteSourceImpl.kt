/*
 * Runs address autocomplete searches through the Google Places SDK and turns the SDK's
 * callback-based task into a suspending call. The constructor sets up the SDK client and one
 * session token. Each search builds a request with that token, starts it, and resumes the
 * coroutine from the success or failure listener. Predictions are reduced to their full text
 * strings.
 */
package com.prilebex.i_places.repository.remote

import android.content.Context
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.RequestResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Key given to Places.initialize, and only used when the SDK is not yet initialized.
 */
private const val PLACES_API_KEY = "YOUR_PLACES_API_KEY"

class PlacesRemoteSourceImpl(context: Context) : PlacesRemoteSource {

    /**
     * Created once per instance, so every query from this instance is sent under the same
     * autocomplete session.
     */
    private val token: AutocompleteSessionToken
    private val placesClient: PlacesClient

    init {
        // The SDK setup is process-wide, so this check keeps a second instance from initializing
        // it again.
        if (!Places.isInitialized()) {
            Places.initialize(context, PLACES_API_KEY)
        }

        token = AutocompleteSessionToken.newInstance()
        placesClient = Places.createClient(context)
    }

    /**
     * Each path resumes the continuation once. A failed task is logged and reported as Success
     * with an empty list. Only an exception thrown while building or starting the request becomes
     * Error.
     */
    override suspend fun searchForPlaces(query: String): RequestResult<List<String>> = suspendCoroutine { cont ->
        try {
            val placesRequest = buildPlacesRequest(query)
            placesClient.findAutocompletePredictions(placesRequest)
                    .addOnSuccessListener { response ->
                        response.autocompletePredictions
                                .map { it.getFullText(null).toString() }
                                .let { list -> cont.resume(RequestResult.Success(list)) }
                    }
                    .addOnFailureListener {
                        SkylexLog.log("searchForPlaces error: ${it.message}")
                        cont.resume(RequestResult.Success(emptyList()))
                    }
        } catch (e: Exception) {
            cont.resume(RequestResult.Error(e))
        }
    }

    private fun buildPlacesRequest(query: String) = FindAutocompletePredictionsRequest
            .builder()
            .setTypeFilter(TypeFilter.ADDRESS)
            .setSessionToken(token)
            .setQuery(query)
            .build()
}
