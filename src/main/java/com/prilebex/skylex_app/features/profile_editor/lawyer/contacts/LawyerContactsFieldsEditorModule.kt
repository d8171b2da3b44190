/*
 * Registers a Koin view model factory that takes the contact fields as its first parameter and
 * builds the editor view model.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.contacts

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val lawyerContactsFieldsEditorModule : Module = module {
    viewModel { (fields: EditUserFieldsInfo.LawyerContactsFields) ->
        LawyerContactsFieldsEditorVm(fields)
    }
}
