/*
 * Holds the role choice as an observable flag that starts as not attorney until set.
 */
package com.prilebex.skylex_app.features.auth.attorney

import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class AttorneyState : BaseVmState() {

    val isAttorney = BooleanObservableProperty(false)
}
