/*
 * Observable state of the code-confirmation screen. The loading indicator starts at None and the
 * resend control starts Enabled.
 */
package com.prilebex.skylex_app.features.auth.confirm_code

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class ConfirmCodeState: BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val resendState = AbstractObservableProperty<ResendState>(ResendState.Enabled)
}
