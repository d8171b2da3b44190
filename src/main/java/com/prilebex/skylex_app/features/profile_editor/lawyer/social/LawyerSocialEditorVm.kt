/*
 * Holds the lawyer's social links and decides whether an edited set may be saved.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.social

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.validation.LinkValidator

class LawyerSocialEditorVm(info: EditUserFieldsInfo.LawyerSocial) :
    BaseProfileEditorVm<EditUserFieldsInfo.LawyerSocial, LawyerSocialEditorState>(
        info,
        LawyerSocialEditorState()
    ) {

    /**
     * Posts true only when the new data differs from state.userFields and each link is either
     * empty or accepted by LinkValidator; e.g. unchanged values post false, and clearing Facebook
     * while LinkedIn passes posts true.
     */
    override fun validateData(newData: EditUserFieldsInfo.LawyerSocial) {
        state.isDataValid.post(
            state.userFields != newData &&
                    (LinkValidator.validate(newData.facebook) || newData.facebook.isEmpty()) &&
                    (LinkValidator.validate(newData.linkedin) || newData.linkedin.isEmpty())
        )
    }
}
