/*
 * Navigation route that builds AddLawyerPhotoFragment for a photo path, using the fragment's TAG
 * as its screen key.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

class AddLawyerPhotoScreen(private val photoPath: String) : Route() {

    override fun getFragment(): Fragment {
        return AddLawyerPhotoFragment.getInstance(photoPath)
    }

    override fun getScreenKey(): String {
        return AddLawyerPhotoFragment.TAG
    }
}
