/*
 * Closed set of loading modes; BaseVm.onError resets state to None.
 */
package com.prilebex.skylex_app.base.vm

sealed class LoadingState {
    object Loading : LoadingState()
    object None : LoadingState()
    object Transparent : LoadingState()
    object Filled : LoadingState()
}
