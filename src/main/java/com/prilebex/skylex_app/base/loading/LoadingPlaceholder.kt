/*
 * Contract for anything that shows or hides a loading indicator for a given state.
 */
package com.prilebex.skylex_app.base.loading

import com.prilebex.skylex_app.base.vm.LoadingState

interface LoadingPlaceholder {
    fun renderLoading(state: LoadingState)
}
