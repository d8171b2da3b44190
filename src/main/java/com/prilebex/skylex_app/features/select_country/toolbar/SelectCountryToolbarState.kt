/*
 * Toolbar display modes: title view, or search field whose clear button is optional.
 */
package com.prilebex.skylex_app.features.select_country.toolbar

sealed class SelectCountryToolbarState {
    object Initial : SelectCountryToolbarState()
    class Search(var isClearVisible: Boolean) : SelectCountryToolbarState()
}
