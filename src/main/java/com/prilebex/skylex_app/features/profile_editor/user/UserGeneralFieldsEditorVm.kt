/*
 * Holds the general fields being edited and decides whether the current input may be saved.
 */
package com.prilebex.skylex_app.features.profile_editor.user

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.validation.EmailValidator

private const val DEFAULT_MAX_LENGTH_ABOUT = 500

class UserGeneralFieldsEditorVm(
    info: EditUserFieldsInfo.UserGeneralFields
) : BaseProfileEditorVm<EditUserFieldsInfo.UserGeneralFields, UserGeneralFieldsEditorState>(
    info,
    UserGeneralFieldsEditorState()
) {
    /**
     * Posts true only when all three hold: the data differs from the current userFields, the email
     * is empty or passes EmailValidator, and about has at most 500 characters. Unchanged data
     * therefore posts false even when valid, and a 501-character about always fails.
     */
    override fun validateData(newData: EditUserFieldsInfo.UserGeneralFields) {
        state.isDataValid.post(
            state.userFields != newData
                    && (newData.email.isEmpty() || EmailValidator.validate(newData.email))
                    && newData.about.length <= DEFAULT_MAX_LENGTH_ABOUT
        )
    }
}
