/*
 * View model state holding the current auth step as an observable property, starting at phone
 * verification.
 */
package com.prilebex.skylex_app.features.auth

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.features.auth.wizard.AuthStep

class AuthState : BaseVmState() {

    val currentStep = AbstractObservableProperty<AuthStep>(AuthStep.PhoneVerification)

}
