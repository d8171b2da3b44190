package com.prilebex.skylex_app.features.profile_editor.user

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class UserGeneralFieldsEditorScreen(
    private val fields: EditUserFieldsInfo.UserGeneralFields
) : Route() {
    override val fragment: Fragment
        get() = UserGeneralFieldsEditorFragment.getInstance(fields)

    /**
     * Every instance shares one key, whatever fields it carries.
     */
    override val screenKey: String
        get() = UserGeneralFieldsEditorFragment.TAG
}
