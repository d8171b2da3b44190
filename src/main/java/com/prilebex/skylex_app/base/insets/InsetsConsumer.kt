/*
 * Lets an implementer adjust window insets by source; by default it returns them unchanged.
 */
package com.prilebex.skylex_app.base.insets

import androidx.core.view.WindowInsetsCompat

interface InsetsConsumer {
    fun consumeInsets(
        insets: WindowInsetsCompat,
        bottomInsetsType: BottomInsetsType
    ): WindowInsetsCompat {
        return insets
    }
}
