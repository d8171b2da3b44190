/*
 * Edits a lawyer's publication list: onAddPublication opens a dialog on a keyed router,
 * addNewPublication turns the dialog result into a Publication appended via the state, and
 * deletions go to the state by index.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.publications

import com.prilebex.domain.user.Publication
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication.AddPublicationScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication.data.AddPublicationResult

class LawyerPublicationsEditorVm(info: EditUserFieldsInfo.LawyerPublications) :
    BaseProfileEditorVm<EditUserFieldsInfo.LawyerPublications, LawyerPublicationsEditorState>(
        info, LawyerPublicationsEditorState(info.publications)
    ) {

    /**
     * Looked up on every access under this key.
     */
    private val editorProfileRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter("lawyer_publication_editor_navigator")

    override fun validateData(newData: EditUserFieldsInfo.LawyerPublications) {
        val originSet = state.originalPublications
        val modifySet = state.userFields?.publications
        // Reads only the state, not newData: valid exactly when the current publications differ
        // from the originals.
        state.isDataValid.post(modifySet != originSet)
    }

    fun onAddPublication() {
        editorProfileRouter.openDialog(AddPublicationScreen)
    }

    fun onDeletePublication(position: Int) {
        // Shifts by one, so position 1 deletes index 0.
        state.deletePublication(position - 1)
    }

    fun addNewPublication(publication: AddPublicationResult.NewPublication) {
        state.addPublication(Publication(publication.name, publication.url))
    }

}
