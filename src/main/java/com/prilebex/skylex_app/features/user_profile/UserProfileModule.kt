/*
 * Registers a Koin view model that builds UserProfileVm from a launch mode supplied at injection.
 */
package com.prilebex.skylex_app.features.user_profile

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userProfileModule = module {

    viewModel { (launchMode: UserProfileLaunchMode) ->
        UserProfileVm(launchMode)
    }

}
