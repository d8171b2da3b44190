/*
 * Contract for the authentication wizard: screens report user events through the callback methods,
 * and the wizard exposes a current step that may be null.
 */
package com.prilebex.skylex_app.features.auth.wizard

import com.prilebex.domain.Country
import com.prilebex.skylex_app.base.wizard.BaseFlowWizard
import kotlinx.coroutines.channels.Channel

interface AuthFlowWizard : BaseFlowWizard {
   val currentStep: AuthStep?
   val isAttorney: Boolean
   /**
    * Each value sent on a Channel is received by only one collector, unlike a broadcast flow.
    */
   val stepChangedChannel: Channel<AuthStep>

   fun onPhoneConfirmed(isNewUser: Boolean)
   fun onUserTypeSelected(isAttorney: Boolean)
   fun onSendSmsClicked(phone: String)
   fun onOnboardingIsFinished()
   fun onUserInfoUpdated()
   fun onWelcomeFinished()
   fun onCountrySelected(newCountry: Country?)
   fun goBack()
   fun openInitialScreen()

}
