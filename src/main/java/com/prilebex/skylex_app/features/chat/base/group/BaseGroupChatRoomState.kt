/*
 * Marks chat room state as group state, adding no fields.
 */
package com.prilebex.skylex_app.features.chat.base.group

import com.prilebex.skylex_app.features.chat.base.BaseChatRoomState

abstract class BaseGroupChatRoomState : BaseChatRoomState()
