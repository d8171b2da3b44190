/*
 * Routes navigation to an image viewer fragment built for the given mode, under a fixed screen
 * key.
 */
package com.prilebex.skylex_app.features.image_viewer

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route

data class ImageViewerScreen(val mode: ImageViewerMode) : Route() {
    override fun getFragment(): Fragment = ImageViewerFragment.getInstance(mode)
    override fun getScreenKey() = "ImageViewerFragment"
}
