/*
 * Welcome screen state holding one observable loading state, starting at LoadingState.None, which
 * FragmentWelcome forwards to its parent's placeholder.
 */
package com.prilebex.skylex_app.features.auth.welcome

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class WelcomeState : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
}
