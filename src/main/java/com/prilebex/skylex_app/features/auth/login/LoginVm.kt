/*
 * Drives the login screen. On first load it finds a default country from the mobile network. Each
 * country, whether the default or the user's choice, goes to the auth wizard first and is then
 * posted to the observable state. Phone validation depends on that country. Sending the SMS code
 * is left to the wizard.
 */
package com.prilebex.skylex_app.features.auth.login

import android.content.Context
import android.telephony.TelephonyManager
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.domain.Country
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.auth.validation.PhoneValidator
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import com.prilebex.skylex_app.features.select_country.SelectCountryScreen
import com.prilebex.skylex_app.features.select_country.data.CountryUtils
import kotlinx.coroutines.launch
import org.koin.core.inject

class LoginVm(private val authWizard: AuthFlowWizard) : BaseVm<LoginState>() {

    private val analyticsInteractor by inject<AnalyticsInteractor>()
    private val currentActivityHolder by inject<CurrentActivityHolder>()
    private val phoneValidator by inject<PhoneValidator>()

    override val state = LoginState()

    init {
        analyticsInteractor.trackLoginScreenOpened()
    }

    fun onFirstLoad() {
        // Keeps a country that is already set, such as the user's choice, when the screen loads
        // again.
        if (state.selectedCountry.getValueOrElse(null) != null) return
        launch {
            val country = getDefaultCountry()
            sendCountrySelected(country)
            state.selectedCountry.post(country)
        }
    }

    fun reRender() {
        // Retries the default lookup when an earlier one gave null, for example when no activity
        // was current then.
        if (state.selectedCountry.getValueOrElse(null) == null) {
            onFirstLoad()
        }

    }

    fun onSelectCountryClicked() {
        router.navigateTo(SelectCountryScreen.withDefaultAnim())
    }

    fun onCountrySelected(country: Country) {
        sendCountrySelected(country)
        state.selectedCountry.post(country)
    }

    fun sendSmsCode(phone: String) {
        authWizard.onSendSmsClicked(phone)
    }

    fun validate(phone: String): Boolean {
        // While no country is selected, every number is rejected.
        val country = state.selectedCountry.getValueOrElse(null) ?: return false
        return phoneValidator.validate(phone, country)
    }

    private fun sendCountrySelected(country: Country?) {
        authWizard.onCountrySelected(country)
    }

    // Picks the country of the current network, falling back to the United States
    private fun getDefaultCountry(): Country? {
        // Without a current activity there is no context for telephony or resources, so the result
        // is null, and that null is still sent to the wizard.
        val activity = currentActivityHolder.currentActivity ?: return null
        val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val country = telephonyManager.networkCountryIso
        // The match ignores case, so "us" matches an iso of "US". An empty or unmatched code falls
        // back to the United States country built from string resources.
        return if (country.isNotEmpty()) {
            val countries = CountryUtils.getAllCountries(activity)
            countries.firstOrNull { it.iso.equals(country, true) } ?: Country(
                activity.getString(R.string.country_united_states_code),
                activity.getString(R.string.country_united_states_number),
                activity.getString(R.string.country_united_states_name)
            )
        } else
            Country(
                activity.getString(R.string.country_united_states_code),
                activity.getString(R.string.country_united_states_number),
                activity.getString(R.string.country_united_states_name)
            )
    }
}
