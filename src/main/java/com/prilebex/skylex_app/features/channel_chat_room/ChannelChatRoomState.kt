/*
 * Channel chat room state that adds nothing to the group chat room state.
 */
package com.prilebex.skylex_app.features.channel_chat_room

import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomState

class ChannelChatRoomState : BaseGroupChatRoomState()
