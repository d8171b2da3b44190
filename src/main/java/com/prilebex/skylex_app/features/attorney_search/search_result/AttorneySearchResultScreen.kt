/*
 * A navigation route that creates the result fragment for a query and identifies the screen by
 * that fragment's tag.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

class AttorneySearchResultScreen(private val query: String) : Route() {

    override fun getFragment(): Fragment {
        return AttorneySearchResultFragment.getInstance(query)
    }

    override fun getScreenKey(): String {
        return AttorneySearchResultFragment.TAG
    }
}
