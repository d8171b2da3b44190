/*
 * Navigation route for the general fields editor: it builds the fragment with the given fields and
 * uses the fragment's TAG as its screen key.
 */
package com.prilebex.skylex_app.features.profile_editor.user

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class UserGeneralFieldsEditorScreen(
    private val fields: EditUserFieldsInfo.UserGeneralFields
) : Route() {
    override fun getFragment(): Fragment = UserGeneralFieldsEditorFragment.getInstance(fields)

    override fun getScreenKey(): String = UserGeneralFieldsEditorFragment.TAG
}
