/*
 * Holds the four animation resources of a fragment transition, defaulting to the scale_fade ones.
 */
package com.prilebex.navigation

import com.prilebex.skylex_app.R

data class TransitionAnimation(
    val enter: Int = R.anim.scale_fade_in,
    val exit: Int = R.anim.scale_fade_out,
    val popEnter: Int = R.anim.scale_fade_in,
    val popExit: Int = R.anim.scale_fade_out,
)
