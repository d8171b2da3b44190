/*
 * Registers UserProfileEditorVm so the fragment's viewModel() can create it.
 */
package com.prilebex.skylex_app.features.user_profile_editor

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userProfileEditorModule = module {
    viewModel { UserProfileEditorVm() }
}
