/*
 * Registers AboutVm with Koin so the fragment's viewModel() delegate can create it.
 */
package com.prilebex.skylex_app.features.about

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val aboutModule = module {
    viewModel { AboutVm() }
}
