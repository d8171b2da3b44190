/*
 * Navigation route that opens the lawyer social editor with the given fields; the screen key
 * reuses the fragment's TAG, so both share one value.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.social

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerSocialEditorScreen(
    private val fields: EditUserFieldsInfo.LawyerSocial
) : Route() {
    override fun getScreenKey(): String = LawyerSocialEditorFragment.TAG

    override fun getFragment(): Fragment = LawyerSocialEditorFragment.getInstance(fields)
}
