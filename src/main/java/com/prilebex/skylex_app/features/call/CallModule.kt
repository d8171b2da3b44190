/*
 * Registers CallVm in Koin, built from a CallMode passed as a parameter.
 */
package com.prilebex.skylex_app.features.call

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val callModule = module {
    viewModel { (args: CallMode) -> CallVm(args) }
}
