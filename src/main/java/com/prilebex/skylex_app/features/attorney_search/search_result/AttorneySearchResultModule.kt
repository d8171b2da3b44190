/*
 * Registers a Koin view-model factory that builds AttorneySearchResultVm from a query parameter.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val attorneySearchResultModule = module {
    viewModel { (query: String) -> AttorneySearchResultVm(query) }
}
