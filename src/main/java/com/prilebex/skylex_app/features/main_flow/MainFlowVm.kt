package com.prilebex.skylex_app.features.main_flow

/**
 * File-private, so only code in this file sees this default.
 */
private const val DEFAULT_TOOLTIPS_DELAY = 500L
