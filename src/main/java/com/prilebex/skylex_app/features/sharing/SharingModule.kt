/*
 * Registers a Koin view model factory building SharingVm from a caller-supplied SharingType.
 */
package com.prilebex.skylex_app.features.sharing

import com.prilebex.domain.sharing.SharingType
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val sharingModule = module {
    viewModel { (type: SharingType) -> SharingVm(type) }
}
