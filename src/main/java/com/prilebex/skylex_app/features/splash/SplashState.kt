/*
 * Screen state for the splash screen, declaring no properties of its own.
 */
package com.prilebex.skylex_app.features.splash

import com.prilebex.skylex_app.base.vm.BaseVmState

class SplashState : BaseVmState() {

}
