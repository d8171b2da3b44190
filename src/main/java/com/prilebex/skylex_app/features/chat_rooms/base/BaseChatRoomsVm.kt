package com.prilebex.skylex_app.features.chat_rooms.base

/**
 * Top-level private, so visible only within this source file.
 */
private const val CHATS_UPDATE_DELAY = 500L
