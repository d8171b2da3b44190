package com.prilebex.skylex_app.features.main

/**
 * Contract for switching the window to full screen for a video call and restoring it afterward.
 */
interface WindowStateToggle {
    fun setFullScreenForVideoCall()
    fun returnScreenAfterVideoCall()
}
