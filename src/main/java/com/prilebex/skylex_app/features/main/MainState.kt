/*
 * Observable state for MainVm: one flag, false at start, that decides whether the return-to-call
 * control is shown.
 */
package com.prilebex.skylex_app.features.main

import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class MainState : BaseVmState() {

    val isActiveCallVisible = BooleanObservableProperty(false)
}
