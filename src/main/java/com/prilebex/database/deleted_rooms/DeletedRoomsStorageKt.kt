package com.prilebex.database.deleted_rooms

/**
 * Preferences key under which DeletedRoomsStorage keeps the whole list as JSON.
 */
internal const val KEY_ALL_DELETED_ROOMS = "key_all_deleted_rooms"
