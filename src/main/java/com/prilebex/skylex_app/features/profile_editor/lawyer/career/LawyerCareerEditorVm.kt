/*
 * Drives the career editor. Additions arrive as the add-career dialog's result and deletions as
 * list positions, and both go to the state. Validation marks the data valid only when the edited
 * list differs from the original.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career

import com.prilebex.domain.user.UserCareer
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.AddCareerScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.data.AddCareerResult

class LawyerCareerEditorVm(
    info: EditUserFieldsInfo.LawyerCareer
) : BaseProfileEditorVm<EditUserFieldsInfo.LawyerCareer, LawyerCareerEditorState>(
    info, LawyerCareerEditorState(info.career)
) {

    /**
     * The router is looked up by key on every access, not stored.
     */
    private val editorProfileRouter: GlobalRouter get() = ciceroneHolder.getOrCreateRouter("lawyer_career_editor_navigator")

    override fun validateData(newData: EditUserFieldsInfo.LawyerCareer) {
        // newData is not read. The check compares the state's current list with the original by
        // element equality.
        state.isDataValid.post(state.userFields?.career != state.originalCareer)
    }

    fun onAddCareer() {
        editorProfileRouter.openDialog(AddCareerScreen)
    }

    fun onDeleteCareer(position: Int) {
        // Shifts the position down by one, so position 1 deletes the first career (index 0).
        state.deleteCareer(position - 1)
    }

    fun addNewCareer(career: AddCareerResult.NewCareer) {
        state.addCareer(UserCareer(career.company, career.from, career.till))
    }
}
