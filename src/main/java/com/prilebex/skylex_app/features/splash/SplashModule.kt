/*
 * Registers SplashVm with Koin so the fragment can obtain it by viewModel().
 */
package com.prilebex.skylex_app.features.splash

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val splashModule = module {
    viewModel { SplashVm() }
}
