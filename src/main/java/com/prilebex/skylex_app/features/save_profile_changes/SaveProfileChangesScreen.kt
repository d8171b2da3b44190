/*
 * Navigation route that builds a new SaveProfileChangesDialog per request, keyed by the dialog's
 * TAG.
 */
package com.prilebex.skylex_app.features.save_profile_changes

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object SaveProfileChangesScreen : Route() {

    override fun getFragment(): Fragment = SaveProfileChangesDialog()

    override fun getScreenKey(): String = SaveProfileChangesDialog.TAG
}
