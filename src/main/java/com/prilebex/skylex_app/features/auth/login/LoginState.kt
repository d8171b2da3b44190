/*
 * Login screen state: one observable selected country, null until a country is posted.
 */
package com.prilebex.skylex_app.features.auth.login

import com.prilebex.domain.Country
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class LoginState : BaseVmState() {
    val selectedCountry = AbstractObservableProperty<Country?>(null)
}
