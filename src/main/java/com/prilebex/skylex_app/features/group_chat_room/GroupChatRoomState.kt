/*
 * Group chat room state, adding nothing to BaseGroupChatRoomState.
 */
package com.prilebex.skylex_app.features.group_chat_room

import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomState

class GroupChatRoomState : BaseGroupChatRoomState()
