/*
 * Validates the edited slogan: data is valid only when it differs from the state's current fields
 * and has at most 80 characters; an 81-character slogan is rejected even if changed.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.slogan

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

private const val DEFAULT_MAX_LENGTH_SLOGAN = 80

class LawyerSloganEditorVm(
    info: EditUserFieldsInfo.LawyerSlogan
) : BaseProfileEditorVm<EditUserFieldsInfo.LawyerSlogan, LawyerSloganEditorState>(
    info,
    LawyerSloganEditorState()
) {

    override fun validateData(newData: EditUserFieldsInfo.LawyerSlogan) {
        state.isDataValid.post(state.userFields != newData && newData.slogan.length <=
            DEFAULT_MAX_LENGTH_SLOGAN)
    }

}
