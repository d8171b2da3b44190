/*
 * Holds the observable render state the fragment binds to. It starts at Default until the view
 * model changes it.
 */
package com.prilebex.skylex_app.features.tooltip.user_instruction

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class UserInstructionState : BaseVmState() {
    val renderState: AbstractObservableProperty<UserInstructionRenderState> =
        AbstractObservableProperty(UserInstructionRenderState.Default)
}
