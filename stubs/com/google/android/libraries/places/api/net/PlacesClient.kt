// Stand-in for the Places SDK's client and its autocomplete request/response: a prediction is each known place of
// the requested type in which every word of the query begins a word, at most five.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter

class PlacesClient internal constructor() {

    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val queryWords = words(request.query)
        val predictions = if (queryWords.isEmpty()) emptyList() else PLACES
            .filter { (type, _) -> request.typeFilter == null || type == request.typeFilter }
            .filter { (_, text) -> words(text).let { placeWords -> queryWords.all { q -> placeWords.any { it.startsWith(q) } } } }
            .take(MAX_PREDICTIONS)
            .map { (_, text) -> AutocompletePrediction(text) }
        // The returned task is already complete here, unlike the SDK's, which finishes after a
        // network request, and the session token is ignored, though the SDK uses it to group
        // requests into one session.
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    private companion object {
        const val MAX_PREDICTIONS = 5
    }
}

class FindAutocompletePredictionsRequest private constructor(
    internal val query: String,
    internal val typeFilter: TypeFilter?,
    internal val sessionToken: AutocompleteSessionToken?,
) {
    class Builder internal constructor() {
        private var query = ""
        private var typeFilter: TypeFilter? = null
        private var sessionToken: AutocompleteSessionToken? = null

        fun setQuery(query: String) = apply { this.query = query }

        fun setTypeFilter(typeFilter: TypeFilter) = apply { this.typeFilter = typeFilter }

        fun setSessionToken(sessionToken: AutocompleteSessionToken) = apply { this.sessionToken = sessionToken }

        fun build() = FindAutocompletePredictionsRequest(query, typeFilter, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse internal constructor(val autocompletePredictions: List<AutocompletePrediction>)
