/*
 * Actions the toolbar reports to its owner: three parameterless clicks as singletons, and a query
 * edit carrying the field text.
 */
package com.prilebex.skylex_app.features.select_country.toolbar

sealed class SelectCountryToolbarEvent {
    object SearchClicked : SelectCountryToolbarEvent()
    object ClearClicked : SelectCountryToolbarEvent()
    object BackClicked : SelectCountryToolbarEvent()
    class SearchQueryChanged(var query: String) : SelectCountryToolbarEvent()
}
