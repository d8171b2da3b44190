/*
 * Navigation route for the education editor: its screen key is the fragment tag, and each
 * getFragment call builds a new fragment holding the same fields.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.education

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerEducationEditorScreen(
    private val fields: EditUserFieldsInfo.LawyerEducation
) : Route() {

    override fun getScreenKey() = LawyerEducationEditorFragment.TAG

    override fun getFragment(): Fragment = LawyerEducationEditorFragment.getInstance(fields)
}
