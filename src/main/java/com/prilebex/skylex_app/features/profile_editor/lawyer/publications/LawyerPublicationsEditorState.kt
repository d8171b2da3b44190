/*
 * Holds the edited publication list and changes it only by copying. Each edit builds a new list
 * from the current userFields and posts a fresh LawyerPublications to fields, leaving the previous
 * list unchanged.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.publications

import com.prilebex.domain.user.Publication
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerPublicationsEditorState(
    val originalPublications: List<Publication>
) : BaseProfileEditorState<EditUserFieldsInfo.LawyerPublications>() {

    fun deletePublication(position: Int) {
        // If no fields are loaded yet, the edit is dropped. removeAt throws for a position outside
        // the list.
        val newList = userFields?.publications?.toMutableList() ?: return
        newList.removeAt(position)
        fields.post(EditUserFieldsInfo.LawyerPublications(newList))
    }

    fun addPublication(career: Publication) {
        val newList = userFields?.publications?.toMutableList() ?: return
        newList.add(career)
        fields.post(EditUserFieldsInfo.LawyerPublications(newList))
    }
}
