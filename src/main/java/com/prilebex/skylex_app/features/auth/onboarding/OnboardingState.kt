/*
 * Observable view-model state for onboarding, holding a loading flag that starts at
 * LoadingState.None.
 */
package com.prilebex.skylex_app.features.auth.onboarding

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class OnboardingState : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
}
