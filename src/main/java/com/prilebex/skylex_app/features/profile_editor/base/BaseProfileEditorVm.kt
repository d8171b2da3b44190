/*
 * Shared view-model logic for profile editor screens. On creation it posts the initial fields to
 * state and marks the data invalid. Address edits are debounced before a place search runs, and
 * its predictions are posted to state.
 */
package com.prilebex.skylex_app.features.profile_editor.base

import com.prilebex.i_places.PlacesInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.data.PlacePredictionsData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class BaseProfileEditorVm<T : EditUserFieldsInfo, S : BaseProfileEditorState<T>>(
    info: T,
    override val state: S,
) : BaseVm<S>(), KoinComponent {

    private val placesInteractor: PlacesInteractor by inject()

    private var searchPlacesQuery = ""
    /**
     * Both jobs start as plain Jobs, so the first cancel() works before anything has been
     * launched.
     */
    private var searchPlacesDebounceJob: Job = Job()
    private var searchPlacesJob: Job = Job()

    init {
        state.fields.post(info)
        state.isDataValid.post(false)
    }

    fun onAddressChanged(newQuery: String) {
        searchPlacesDebounceJob.cancel()
        searchPlacesQuery = newQuery
        // Queries under three characters after trimming only cancel the pending search. For
        // example, "  ab " trims to 2 characters. searchPlacesQuery is still updated first.
        if (newQuery.trim().length < 3) {
            return
        }
        // Debounce: search only if the query is unchanged after the delay
        searchPlacesDebounceJob = launch(dispatchers.main()) {
            delay(400)
            if (searchPlacesQuery == newQuery) {
                searchForPlaces()
            }
        }
    }

    open fun validateData(newData: T) {
        // Data equal to the current userFields counts as unchanged, so only edited data is
        // reported as valid.
        val invalid = newData == state.userFields
        state.isDataValid.post(!invalid)
    }

    private fun searchForPlaces() {
        // Cancels the previous search so only the latest query's request keeps running and posts
        // predictions.
        searchPlacesJob.cancel()
        searchPlacesJob = launch {
            handleResult(placesInteractor.searchForPlaces(searchPlacesQuery)) {
                onPredictionReceived(it.data)
            }
        }
    }

    private fun onPredictionReceived(predictions: List<String>) {
        state.placePredictions.post(
            PlacePredictionsData(
                predictions = predictions
            )
        )
    }
}
