/*
 * View model for the dial-pad screen that starts phone-number calls through the router and hands
 * length checks to an injected PhoneValidator.
 */
package com.prilebex.skylex_app.features.mobile_calls

import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.auth.validation.PhoneValidator
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import org.koin.core.inject

class MobileCallsVm : BaseVm<MobileCallsState>() {

    private val phoneValidator by inject<PhoneValidator>()

    override val state: MobileCallsState = MobileCallsState()

    fun onCallClick(phone: String) {
        // The number goes unchanged into the call screen's phone-number mode, shown with the
        // default transition animation.
        router.navigateTo(CallScreen(CallMode.OnPhoneNumberCall(phone)).withDefaultAnim())
    }

    fun validatePhone(phone: String): Boolean {
        return phoneValidator.validatePhoneLength(phone)
    }
}
