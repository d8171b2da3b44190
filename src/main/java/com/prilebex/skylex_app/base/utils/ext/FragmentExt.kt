/*
 * Fragment shortcuts for the keyboard, colors and the status bar.
 */
package com.prilebex.skylex_app.base.utils.ext

import android.view.View
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    // Does nothing while the fragment has no view.
    view?.hideKeyboard()
}

fun Fragment.getColor(color: Int): Int = requireContext().color(color)

fun Fragment.setStatusBarColor(@ColorRes color: Int) {
    activity?.window?.statusBarColor = requireContext().color(color)
}

/** Hides the keyboard that [view] holds. */
fun Fragment.hideKeyboard(view: View) = view.hideKeyboard()
