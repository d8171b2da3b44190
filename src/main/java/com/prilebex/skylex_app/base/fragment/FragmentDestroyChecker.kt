package com.prilebex.skylex_app.base.fragment

import androidx.fragment.app.Fragment

/**
 * Tells a fragment that goes away for good from one that is only re-created (a configuration
 * change) or kept on the back stack.
 */
object FragmentDestroyChecker {

    fun isDestroying(fragment: Fragment): Boolean {
        val activity = fragment.activity
        if (activity != null && activity.isFinishing && !activity.isChangingConfigurations) return true
        var current: Fragment? = fragment
        while (current != null) {
            if (current.isRemoving) return true
            current = current.parentFragment
        }
        return false
    }
}
