/*
 * Registers a Koin factory that builds the publications editor view model from a publications
 * parameter supplied at request time.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.publications

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerPublicationsEditorModule = module {
    viewModel { (userFields: EditUserFieldsInfo.LawyerPublications) ->
        LawyerPublicationsEditorVm(userFields)
    }
}
