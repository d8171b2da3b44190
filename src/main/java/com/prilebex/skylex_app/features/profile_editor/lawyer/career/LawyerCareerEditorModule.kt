/*
 * Registers LawyerCareerEditorVm in Koin, built from the LawyerCareer the fragment passes through
 * parametersOf.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerCareerEditorModule = module {
    viewModel { (career: EditUserFieldsInfo.LawyerCareer) ->
        LawyerCareerEditorVm(
            info = career,
        )
    }
}
