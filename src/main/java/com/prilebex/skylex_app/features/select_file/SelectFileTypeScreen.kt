/*
 * Navigation route that builds the file-type bottom sheet for a given launch mode and request key,
 * and uses the dialog's tag as its screen key.
 */
package com.prilebex.skylex_app.features.select_file

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode

class SelectFileTypeScreen(
    private val mode: SelectFileLaunchMode,
    private val requestKey: String,
) : Route() {

    override fun getFragment(): Fragment = SelectFileTypeDialog.getInstance(mode, requestKey)

    override fun getScreenKey(): String = SelectFileTypeDialog.TAG
}
