/*
 * Hides whether a toolbar belongs to an activity or a fragment, so the builder has one way to get
 * a Context, trigger back navigation and find the toolbar view by id.
 */
package com.prilebex.skylex_app.base.utils.toolbar

import android.app.Activity
import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

sealed class ToolbarHolder {
    abstract val context: Context
    abstract fun onBackPressed()
    abstract fun findToolbar(id: Int): Toolbar?

    data class ActivityHolder(val activity: Activity) : ToolbarHolder() {
        override val context: Context
            get() = activity

        override fun onBackPressed() {
            activity.onBackPressed()
        }

        override fun findToolbar(id: Int): Toolbar? {
            return activity.findViewById(id)
        }
    }

    data class FragmentHolder(val fragment: Fragment) : ToolbarHolder() {
        /**
         * requireActivity throws when the fragment is not attached, unlike the null-tolerant back
         * and lookup calls below.
         */
        override val context: Context
            get() = fragment.requireActivity()

        override fun onBackPressed() {
            fragment.activity?.onBackPressed()
        }

        override fun findToolbar(id: Int): Toolbar? {
            // Returns null when the fragment has no view, which updateToolbar treats as no
            // toolbar.
            return fragment.view?.findViewById(id)
        }
    }


}
