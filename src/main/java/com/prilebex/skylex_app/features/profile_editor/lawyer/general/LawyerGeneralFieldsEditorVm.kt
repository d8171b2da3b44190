/*
 * Decides whether lawyer general-field edits can be saved and posts that flag to the state. Data
 * is valid only when it differs from the state's current userFields and its about text is at most
 * 500 characters.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.general

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

private const val DEFAULT_MAX_LENGTH_ABOUT = 500

class LawyerGeneralFieldsEditorVm(info: EditUserFieldsInfo.LawyerGeneralFields)
    : BaseProfileEditorVm<EditUserFieldsInfo.LawyerGeneralFields, LawyerGeneralFieldsEditorState>(
        info, LawyerGeneralFieldsEditorState()
) {
    override fun validateData(newData: EditUserFieldsInfo.LawyerGeneralFields) {
        val isEdited = state.userFields != newData
        val isValidAboutLen = newData.about.length <= DEFAULT_MAX_LENGTH_ABOUT

        // For example, unchanged data with a 100-character about gives false, and a 501-character
        // edit also gives false.
        val isDataValid = isEdited && isValidAboutLen
        state.isDataValid.post(isDataValid)
    }
}
