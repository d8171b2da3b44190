/*
 * Navigation route for the about screen, keyed by the fragment's tag; it creates a new
 * AboutFragment on each getFragment call.
 */
package com.prilebex.skylex_app.features.about

import androidx.fragment.app.Fragment

import com.prilebex.navigation.Route

object AboutScreen : Route() {

    override fun getScreenKey(): String = AboutFragment.TAG

    override fun getFragment(): Fragment = AboutFragment.getInstance()

}
