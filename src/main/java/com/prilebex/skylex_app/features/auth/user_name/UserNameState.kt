/*
 * Observable values that the user-name view model posts: the loading progress, the two entered
 * names (both empty at start), and whether finishing is allowed.
 */
package com.prilebex.skylex_app.features.auth.user_name

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class UserNameState : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val name = StringObservableProperty("")
    val secondName = StringObservableProperty("")
    /**
     * Starts false, and the view model recomputes it after each name edit.
     */
    val isFinishEnabled = BooleanObservableProperty(false)
}
