/*
 * Registers the add-publication dialog as a navigation route keyed by the dialog's TAG.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object AddPublicationScreen : Route() {
    override fun getFragment(): Fragment = AddPublicationDialog()

    override fun getScreenKey() = AddPublicationDialog.TAG
}
