/*
 * Abstract state type that adds no members to BaseChatRoomState; BaseSingleChatRoomFragment
 * requires its state type to extend it.
 */
package com.prilebex.skylex_app.features.chat.base.single

import com.prilebex.skylex_app.features.chat.base.BaseChatRoomState

abstract class BaseSingleChatRoomState : BaseChatRoomState()
