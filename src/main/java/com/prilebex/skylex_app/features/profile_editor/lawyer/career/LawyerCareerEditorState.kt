/*
 * Holds the career list being edited next to the untouched original. Each edit copies the current
 * list, changes the copy and posts it as new fields.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career

import com.prilebex.domain.user.UserCareer
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerCareerEditorState(
    val originalCareer: List<UserCareer>
) : BaseProfileEditorState<EditUserFieldsInfo.LawyerCareer>() {

    fun deleteCareer(position: Int) {
        // Does nothing while userFields or its career list is null. removeAt throws for a position
        // outside the list.
        userFields?.career?.toMutableList()?.apply {
            removeAt(position)
            fields.post(EditUserFieldsInfo.LawyerCareer(this))
        }
    }

    fun addCareer(career: UserCareer) {
        userFields?.career?.toMutableList()?.apply {
            add(career)
            fields.post(EditUserFieldsInfo.LawyerCareer(this))
        }
    }
}
