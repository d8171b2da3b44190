/*
 * View model for the contacts editor, built around the initial contact fields. It decides whether
 * edited fields count as valid.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.contacts

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.validation.EmailValidator

class LawyerContactsFieldsEditorVm(info: EditUserFieldsInfo.LawyerContactsFields) : BaseProfileEditorVm<EditUserFieldsInfo.LawyerContactsFields, LawyerContactsFieldsEditorState>(info, LawyerContactsFieldsEditorState()) {
    override fun validateData(newData: EditUserFieldsInfo.LawyerContactsFields) {
        // Valid only when the data differs from state.userFields and the email is empty or passes
        // EmailValidator, so unchanged input posts false.
        state.isDataValid.post(
                newData != state.userFields && (newData.email.isEmpty() || EmailValidator.validate(newData.email))
        )
    }
}
