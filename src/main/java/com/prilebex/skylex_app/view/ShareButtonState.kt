package com.prilebex.skylex_app.view

/**
 * What ShareButton shows: the share icon, or a spinner while the share link is being made.
 */
sealed class ShareButtonState {
    object Default : ShareButtonState()

    object Loading : ShareButtonState()
}
