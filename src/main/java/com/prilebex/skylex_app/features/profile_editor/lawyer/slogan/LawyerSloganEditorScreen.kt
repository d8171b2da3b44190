/*
 * Navigation route for the slogan editor: its key is the fragment's TAG, and each getFragment call
 * builds a new fragment from the stored fields.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.slogan

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerSloganEditorScreen(private val fields: EditUserFieldsInfo.LawyerSlogan) : Route() {

    override fun getScreenKey(): String = LawyerSloganEditorFragment.TAG

    override fun getFragment(): Fragment = LawyerSloganEditorFragment.getInstance(fields)
}
