package com.prilebex.skylex_app.base.utils.glide

/**
 * The size an image is decoded at: the target view's size, or a fixed size in pixels.
 */
sealed class ResizeType {
    object None : ResizeType()
    data class Resize(val width: Int, val height: Int) : ResizeType()
}
