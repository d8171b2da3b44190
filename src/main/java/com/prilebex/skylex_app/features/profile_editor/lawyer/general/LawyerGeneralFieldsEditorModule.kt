/*
 * Registers a Koin view model factory that builds the editor view model from fields passed at
 * runtime through parametersOf.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.general

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

@Suppress("CheckResult")
val lawyerGeneralFieldsEditorModule = module {

    viewModel { (fields: EditUserFieldsInfo.LawyerGeneralFields) -> LawyerGeneralFieldsEditorVm(fields) }

}
