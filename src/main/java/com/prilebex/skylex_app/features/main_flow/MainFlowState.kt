package com.prilebex.skylex_app.features.main_flow

import com.prilebex.skylex_app.base.properties.IntObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class MainFlowState : BaseVmState() {

    /**
     * Holds zero until the view model sets a real count.
     */
    val unreadMessagesCount = IntObservableProperty(0)

}
