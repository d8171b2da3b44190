/*
 * Navigation route that opens the contacts editor fragment for the given fields and uses the
 * fragment's TAG as its screen key.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.contacts

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerContactsFieldsEditorScreen(private val fields: EditUserFieldsInfo.LawyerContactsFields) : Route() {
    override fun getFragment(): Fragment {
        return LawyerContactsFieldsEditorFragment.getInstance(fields)
    }

    override fun getScreenKey(): String {
        return LawyerContactsFieldsEditorFragment.TAG
    }
}
