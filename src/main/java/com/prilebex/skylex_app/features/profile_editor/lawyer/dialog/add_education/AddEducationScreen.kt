/*
 * Navigation route that opens the education dialog under its TAG and builds a new dialog instance
 * on each getFragment call.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

/**
 * Navigation route that opens [AddEducationDialog].
 */
object AddEducationScreen : Route() {
    override fun getScreenKey(): String = AddEducationDialog.TAG
    override fun getFragment(): Fragment = AddEducationDialog()
}
