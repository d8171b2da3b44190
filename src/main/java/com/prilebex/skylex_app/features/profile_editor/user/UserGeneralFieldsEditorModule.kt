/*
 * Registers the view model with Koin, taking the starting fields as a runtime parameter supplied
 * through parametersOf.
 */
package com.prilebex.skylex_app.features.profile_editor.user

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val userGeneralFieldsEditorModule = module {
    viewModel { (info: EditUserFieldsInfo.UserGeneralFields) ->
        UserGeneralFieldsEditorVm(info)
    }
}
