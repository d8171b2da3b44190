/*
 * Gives an ImageView a tint that switches with its enabled state.
 */
package com.prilebex.skylex_app.base.utils.ext

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.widget.ImageViewCompat

fun ImageView.setSelectorTint(
    @ColorInt colorEnabled: Int,
    @ColorInt colorDisabled: Int
) {
    // States match in order: disabled first, then the empty set catches every other state as
    // enabled.
    ImageViewCompat.setImageTintList(
        this, ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(0)),
            intArrayOf(colorDisabled, colorEnabled)
        )
    )
}
