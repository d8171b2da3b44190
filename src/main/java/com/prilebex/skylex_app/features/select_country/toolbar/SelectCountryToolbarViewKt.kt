package com.prilebex.skylex_app.features.select_country.toolbar

/**
 * Elevation in dp; converted with dpToPx before being applied to the toolbar.
 */
internal const val DEFAULT_ELEVATION = 6
