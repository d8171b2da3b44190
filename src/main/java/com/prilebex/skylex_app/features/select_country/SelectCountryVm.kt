/*
 * Backs the country picker screen: it loads every country once, then handles toolbar events by
 * switching the toolbar between its initial and search modes and filtering the list. A non-blank
 * query starts a delayed filter job. A blank query, Clear or Back cancels that job and resets the
 * filter to an empty query. Back pressed while the toolbar is already initial exits the screen
 * instead.
 */
package com.prilebex.skylex_app.features.select_country

import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.select_country.data.CountryUtils
import com.prilebex.skylex_app.features.select_country.toolbar.SelectCountryToolbarEvent
import com.prilebex.skylex_app.features.select_country.toolbar.SelectCountryToolbarState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * Delay in milliseconds between the last keystroke and filtering.
 */
private const val SEARCH_DELAY = 350L

class SelectCountryVm : BaseVm<SelectCountryState>() {

    private val currentActivityHolder: CurrentActivityHolder by inject()

    /**
     * Starts as an empty job so that cancel can be called before any search has run.
     */
    private var searchJob: Job = Job()
    /**
     * Latest non-blank query; a delayed job checks it to see whether a newer query has arrived.
     */
    private var query = ""
    override val state: SelectCountryState = SelectCountryState()

    fun onFirstLoad() {
        // With no current activity the method returns early, so nothing is posted to
        // filteredCountries.
        state.countries = CountryUtils.getAllCountries(currentActivityHolder.currentActivity ?: return)
        state.filteredCountries.post(state.countries)
    }

    fun onToolbarEvent(event: SelectCountryToolbarEvent) {
        when (event) {
            is SelectCountryToolbarEvent.SearchQueryChanged -> {
                val newToolbarState: SelectCountryToolbarState

                if (event.query.isNotBlank()) {
                    onSearchChanged(event.query)

                    newToolbarState = SelectCountryToolbarState.Search(true)
                } else {
                    cancelSearch()

                    newToolbarState = SelectCountryToolbarState.Search(false)
                }

                // Posting only on change keeps each keystroke from reposting the same Search
                // state.
                if (newToolbarState != state.toolbarState.valueOrNull) {
                    state.toolbarState.post(newToolbarState)
                }
            }
            is SelectCountryToolbarEvent.SearchClicked -> {
                state.toolbarState.post(SelectCountryToolbarState.Search(false))
            }
            is SelectCountryToolbarEvent.ClearClicked -> {
                state.toolbarState.post(SelectCountryToolbarState.Search(false))

                cancelSearch()
            }
            is SelectCountryToolbarEvent.BackClicked -> {
                // Back steps out in two stages: the first press returns to Initial and clears the
                // search, and the next press exits.
                if (state.toolbarState.valueOrNull == SelectCountryToolbarState.Initial) {
                    exit()
                } else {
                    state.toolbarState.post(SelectCountryToolbarState.Initial)

                    cancelSearch()
                }
            }
        }
    }

    private fun cancelSearch() {
        searchJob.cancel()

        // This coroutine is not stored in searchJob, so a later search that cancels searchJob does
        // not cancel the reset.
        launch {
            state.filter("")
        }
    }

    private fun onSearchChanged(newQuery: String) {
        query = newQuery

        searchJob.cancel()

        // Debounce: filter only if the query hasn't changed during the delay
        searchJob = launch {
            delay(SEARCH_DELAY)

            // If "ge" is typed and then "ger" within 350 ms, query is already "ger" when the older
            // job wakes, so the stale "ge" filter is skipped.
            if (newQuery == query) {
                state.filter(query)
            }
        }
    }
}
