/*
 * Koin module that gives the select-country screen a SelectCountryVm built with no arguments.
 */
package com.prilebex.skylex_app.features.select_country

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val selectCountryModule = module {
    viewModel { SelectCountryVm() }
}
