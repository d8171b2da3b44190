/*
 * Holds the education fields being edited and the list they started from, and publishes each edit
 * as a new fields value.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.education

import com.prilebex.domain.user.UserEducation
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerEducationEditorState(
    val originalEducation: List<UserEducation>
) : BaseProfileEditorState<EditUserFieldsInfo.LawyerEducation>() {

    /**
     * Copies the list, removes the index and posts the copy; nothing happens while userFields is
     * null, and the index must lie within the list.
     */
    fun deleteEducation(position: Int) {
        userFields?.education?.toMutableList()?.run {
            removeAt(position)
            fields.post(EditUserFieldsInfo.LawyerEducation(this))
        }
    }

    fun addEducation(education: UserEducation) {
        userFields?.education?.toMutableList()?.run {
            add(education)
            fields.post(EditUserFieldsInfo.LawyerEducation(this))
        }
    }
}
