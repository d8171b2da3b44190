/*
 * Registers the mobile calls view model with Koin so the fragment can obtain it through
 * viewModel().
 */
package com.prilebex.skylex_app.features.mobile_calls

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mobileCallsModule = module {
    viewModel { MobileCallsVm() }
}
