/*
 * Registers with Koin the view model for the lawyer social editor, built from the fields passed in
 * as a parameter.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.social

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerSocialEditorModule = module {
    viewModel { (social: EditUserFieldsInfo.LawyerSocial) ->
        LawyerSocialEditorVm(social)
    }
}
