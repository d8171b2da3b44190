/*
 * Holds the last search query and two observable flags, both false at first, which the view model
 * sets and the fragment binds.
 */
package com.prilebex.skylex_app.features.attorney_search

import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class AttorneySearchState : BaseVmState() {

    var query: String = ""

    val isClearVisible: BooleanObservableProperty = BooleanObservableProperty(false)

    val isSearchEnabled: BooleanObservableProperty = BooleanObservableProperty(false)
}
