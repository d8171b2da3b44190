/*
 * State for the support chat screen; it inherits everything from BaseGroupChatRoomState and adds
 * no members.
 */
package com.prilebex.skylex_app.features.support_chat

import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomState

class SupportChatState : BaseGroupChatRoomState()
