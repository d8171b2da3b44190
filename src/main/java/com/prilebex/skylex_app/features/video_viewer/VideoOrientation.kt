/*
 * Portrait and the two landscape orientations, each carrying a default angle: 0, -90 for right,
 * and 90 for left.
 */
package com.prilebex.skylex_app.features.video_viewer

sealed class VideoOrientation {
    abstract val angle: Float

    data class Portrait(
        override val angle: Float = 0f
    ) : VideoOrientation()

    data class LandscapeRight(
        override val angle: Float = -90f
    ) : VideoOrientation()

    data class LandscapeLeft(
        override val angle: Float = 90f
    ) : VideoOrientation()

}
