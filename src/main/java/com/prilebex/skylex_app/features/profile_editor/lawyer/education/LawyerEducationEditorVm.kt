/*
 * Runs the education editor: it opens the add dialog on the editor's own router and turns add and
 * delete events into state edits. The starting list stays in the state so that changes can be
 * detected.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.education

import com.prilebex.domain.user.UserEducation
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.AddEducationScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.data.AddEducationResult

class LawyerEducationEditorVm(
    info: EditUserFieldsInfo.LawyerEducation
) : BaseProfileEditorVm<EditUserFieldsInfo.LawyerEducation, LawyerEducationEditorState>(
    info,
    LawyerEducationEditorState(info.education)
) {

    private val editorProfileRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter(LawyerEducationEditorFragment.LAWYER_EDUCATION_EDITOR_NAVIGATOR)

    override fun validateData(newData: EditUserFieldsInfo.LawyerEducation) {
        // Valid means changed: the flag is true only when the current list differs from the
        // starting one, so an untouched list is reported invalid.
        val isDataChanged: Boolean = state.userFields?.education != state.originalEducation
        state.isDataValid.post(isDataChanged)
    }

    fun onAddEducation() {
        editorProfileRouter.openDialog(AddEducationScreen)
    }

    /**
     * For example, the first education row sits at position 1 and removes index 0.
     */
    fun onDeleteEducation(position: Int) {
        // first item is header
        state.deleteEducation(position - 1)
    }

    fun addNewEducation(education: AddEducationResult.NewEducation) {
        state.addEducation(UserEducation(education.name, education.degree))
    }
}
