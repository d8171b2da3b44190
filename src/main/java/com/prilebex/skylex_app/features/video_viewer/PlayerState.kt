/*
 * Closed set of video player states: playing, paused or loading.
 */
package com.prilebex.skylex_app.features.video_viewer

sealed class PlayerState {
    object Playing : PlayerState()
    object Paused : PlayerState()
    object Loading : PlayerState()
}
