/*
 * Registers the education editor view model with Koin, built from the education fields passed as
 * its only parameter.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.education

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerEducationEditorModule = module {

    viewModel { (education: EditUserFieldsInfo.LawyerEducation) ->
        LawyerEducationEditorVm(education)
    }
}
