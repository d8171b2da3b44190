/*
 * Keeps the full country list, the filtered subset shown on screen and the toolbar state, with
 * filter deriving the subset from the list.
 */
package com.prilebex.skylex_app.features.select_country

import com.prilebex.domain.Country
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.features.select_country.toolbar.SelectCountryToolbarState

class SelectCountryState : BaseVmState() {

    var toolbarState: AbstractObservableProperty<SelectCountryToolbarState> =
        AbstractObservableProperty(SelectCountryToolbarState.Initial)
    val filteredCountries = ListObservableProperty<Country>(emptyList())

    var countries: List<Country> = emptyList()
    /**
     * Reads countries at call time, so the list has to be set before filtering. A leading '+' is
     * dropped, so "+44" is searched as "44". The match is case-insensitive over name, phoneCode
     * and iso, and an empty query keeps every country.
     */
    fun filter(query: String) {
        var processedQuery = query
        if (processedQuery.isNotEmpty() && processedQuery[0] == '+') {
            processedQuery = processedQuery.substring(1)
        }

        filteredCountries.post(countries.filter {
            it.name.contains(processedQuery, ignoreCase = true) ||
                    it.phoneCode.contains(processedQuery, ignoreCase = true) ||
                    it.iso.contains(processedQuery, ignoreCase = true)
        })
    }
}
