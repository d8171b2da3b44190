/*
 * Registers the slogan editor view model with Koin; the LawyerSlogan fields are taken from the
 * parameters the fragment passes with parametersOf.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.slogan

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Модуль для [LawyerSloganEditorVm].
 * Сетка:
 * 1 - [EditUserFieldsInfo.LawyerSlogan]
 */
val lawyerSloganEditorModule: Module = module {
    viewModel { (fields: EditUserFieldsInfo.LawyerSlogan) -> LawyerSloganEditorVm(fields) }
}
