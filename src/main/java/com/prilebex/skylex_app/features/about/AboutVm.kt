/*
 * View model for the about screen: on first load it posts a fixed version name into state, and it
 * opens web links, showing any failure as an error message.
 */
package com.prilebex.skylex_app.features.about

import com.prilebex.skylex_app.base.utils.StartIntentHelper
import com.prilebex.skylex_app.base.vm.BaseVm
import org.koin.core.inject

class AboutVm : BaseVm<AboutState>() {

    private val startIntentHelper: StartIntentHelper by inject()

    override val state: AboutState = AboutState()

    fun onFirstLoad() {
        state.appVersionName.post("1.9")
    }

    fun openWebLink(link: String) {
        startIntentHelper.openWebLink(link) { showErrorMessage(it) }
    }
}
