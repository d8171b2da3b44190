/*
 * Navigation route for the publications editor: it creates the fragment with the given
 * publications as arguments and uses the fragment's TAG as the screen key.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.publications

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerPublicationsEditorScreen(private val fields: EditUserFieldsInfo.LawyerPublications) : Route() {
    override fun getFragment(): Fragment {
        return LawyerPublicationsEditorFragment.getInstance(fields)
    }

    override fun getScreenKey(): String {
        return LawyerPublicationsEditorFragment.TAG
    }
}
