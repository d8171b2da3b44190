/*
 * Navigation route that creates the general fields editor fragment for the given fields and uses
 * the fragment's TAG as its screen key.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.general

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerGeneralFieldsEditorScreen(private val fields: EditUserFieldsInfo.LawyerGeneralFields) : Route() {

    override fun getFragment(): Fragment =
        LawyerGeneralFieldsEditorFragment.getInstance(fields)

    override fun getScreenKey(): String =
        LawyerGeneralFieldsEditorFragment.TAG
}
