/*
 * Builds the navigation route to the lawyer career editor and hands its career fields to the
 * fragment it creates.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerCareerEditorScreen(private val fields: EditUserFieldsInfo.LawyerCareer) : Route() {

    override fun getScreenKey(): String = LawyerCareerEditorFragment::class.java.simpleName

    /**
     * Passes the same constructor fields to LawyerCareerEditorFragment.getInstance each time a
     * fragment is requested.
     */
    override fun getFragment(): Fragment = LawyerCareerEditorFragment.getInstance(fields)
}
