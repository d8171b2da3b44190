/*
 * Converts between pixels and dp using the system display density, truncating toward zero; at
 * density 2.75, 10.dpToPx gives 27.
 */
package com.prilebex.base.utils

import android.content.res.Resources

val Int.pxToDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
