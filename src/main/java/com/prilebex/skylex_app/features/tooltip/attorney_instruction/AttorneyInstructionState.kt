/*
 * Holds the overlay's observable render state, which starts at Default so that no tooltip shows
 * until another state is set.
 */
package com.prilebex.skylex_app.features.tooltip.attorney_instruction

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class AttorneyInstructionState : BaseVmState() {

    val renderState = AbstractObservableProperty<AttorneyInstructionRenderState>(AttorneyInstructionRenderState.Default)

}
