package com.prilebex.skylex_app.features.create_group_chat.pick_members

/**
 * The allowed number of selected members runs from 1 to 5.
 */
private const val MIN_SELECTED_MEMBERS_COUNT = 1
private const val MAX_SELECTED_MEMBERS_COUNT = 5
