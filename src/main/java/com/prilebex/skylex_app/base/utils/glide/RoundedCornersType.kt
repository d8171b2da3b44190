/*
 * Closed set of corner shapes: none, a full circle, or one radius shared by every corner.
 */
package com.prilebex.skylex_app.base.utils.glide

sealed class RoundedCornersType {
    object None : RoundedCornersType()
    object Circle : RoundedCornersType()
    data class EqualCorners(val radius: Int) : RoundedCornersType()
}
