/*
 * Tints a drawable via DrawableCompat; null passes through.
 */
package com.prilebex.skylex_app.base.utils.ext

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable?.tint(tintColor: Int): Drawable? {
    if (this == null) return this

    // mutate() stops the tint from reaching drawables that share this one's state.
    val drawable = DrawableCompat.wrap(mutate())
    DrawableCompat.setTint(drawable, tintColor)
    return drawable
}
