/*
 * Registers the lawyer profile view model with Koin, taking its launch mode as a parameter
 * supplied at injection.
 */
package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerProfileModule = module {
    viewModel { (launchMode: UserProfileLaunchMode) -> LawyerProfileVm(launchMode) }
}
