/*
 * Handles input from the attorney search screen. Each query change stores the text and sets the
 * clear and search flags to whether it is non-empty. A search opens the result screen as a dialog
 * on the router keyed by the fragment's navigator key. Support requests go to the main flow
 * connector inside a coroutine.
 */
package com.prilebex.skylex_app.features.attorney_search

import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.attorney_search.search_result.AttorneySearchResultScreen
import com.prilebex.skylex_app.features.main_flow.MainFlowChildConnector
import kotlinx.coroutines.launch
import org.koin.core.inject

class AttorneySearchVm(
    private val mainFlowChildConnector: MainFlowChildConnector
) : BaseVm<AttorneySearchState>() {
    private val analyticsInteractor: AnalyticsInteractor by inject()

    override val state: AttorneySearchState = AttorneySearchState()

    /**
     * A getter, so the router is fetched from ciceroneHolder on every use.
     */
    private val attorneySearchRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter(AttorneySearchFragment.ATTORNEY_SEARCH_NAVIGATOR)

    init {
        // The screen-open event is tracked once when the vm is created and again on each
        // onFragmentShown.
        analyticsInteractor.trackSearchScreenOpened()
    }

    fun onResultGoSupport() {
        launch {
            mainFlowChildConnector.also {
                it.openSupport()
            }
        }
    }

    fun onQueryChanged(newQuery: String) {
        state.query = newQuery
        state.isClearVisible.post(newQuery.isNotEmpty())
        state.isSearchEnabled.post(newQuery.isNotEmpty())
    }

    fun onSearchClicked(query: String) {
        attorneySearchRouter.openDialog(AttorneySearchResultScreen(query))
    }

    fun onFragmentShown() {
        analyticsInteractor.trackSearchScreenOpened()
    }
}
