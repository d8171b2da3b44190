/*
 * Koin module that builds both view models from the first parameter passed at resolution and
 * shares a single MainChildConnector instance.
 */
package com.prilebex.skylex_app.features.main

import com.prilebex.skylex_app.features.call.CallActivityVm
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainModule = module {
    viewModel { p -> MainVm(p[0]) }
    viewModel { p -> CallActivityVm(p[0]) }
    single { MainChildConnector() }
}
