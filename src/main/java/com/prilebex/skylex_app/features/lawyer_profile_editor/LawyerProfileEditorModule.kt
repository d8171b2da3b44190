/*
 * Registers LawyerProfileEditorVm with Koin for the fragment's viewModel delegate.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerProfileEditorModule = module {

    viewModel {
        LawyerProfileEditorVm()
    }
}
