/*
 * Navigation route that creates a new AttorneySearchFragment on each call and keys the screen by
 * the fragment's TAG.
 */
package com.prilebex.skylex_app.features.attorney_search

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

object AttorneySearchScreen : Route() {
    override fun getFragment(): Fragment = AttorneySearchFragment()
    override fun getScreenKey(): String = AttorneySearchFragment.TAG
}
