/*
 * Registers a Koin view-model definition that builds VideoCallVm from the CallMode passed as a
 * parameter at lookup.
 */
package com.prilebex.skylex_app.features.video_call

import com.prilebex.skylex_app.features.call.CallMode
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val videoCallModule = module {
    viewModel { (mode: CallMode) ->
        VideoCallVm(mode)
    }
}
