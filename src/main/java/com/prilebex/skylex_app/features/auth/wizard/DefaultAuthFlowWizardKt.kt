package com.prilebex.skylex_app.features.auth.wizard

/**
 * Bundle key shared by saveState and restoreState; both must use it.
 */
internal const val AUTH_CURRENT_STEP = "auth_current_step"
