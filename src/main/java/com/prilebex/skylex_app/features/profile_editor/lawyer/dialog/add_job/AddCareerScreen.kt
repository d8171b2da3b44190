/*
 * Navigation route keyed "AddCareerDialog"; each getFragment call builds a new AddCareerDialog.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object AddCareerScreen : Route() {
    override fun getScreenKey(): String = "AddCareerDialog"

    override fun getFragment(): Fragment = AddCareerDialog()
}
