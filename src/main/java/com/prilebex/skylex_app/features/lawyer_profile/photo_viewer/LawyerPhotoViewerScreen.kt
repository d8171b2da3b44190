/*
 * Navigation route that opens the lawyer photo viewer fragment for a given mode.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.LawyerPhotoViewerMode

class LawyerPhotoViewerScreen(
    private val mode: LawyerPhotoViewerMode
) : Route() {

    override fun getFragment(): Fragment = LawyerPhotoViewerFragment.getInstance(mode)

    /**
     * The key is fixed, so every instance maps to the same screen key whatever its mode.
     */
    override fun getScreenKey(): String = "LawyerPhotoViewerFragment"
}
