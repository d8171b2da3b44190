/*
 * State type for the support chat rooms screen, adding nothing to BaseChatRoomsState.
 */
package com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms

import com.prilebex.skylex_app.features.chat_rooms.base.BaseChatRoomsState

class SupportChatRoomsState : BaseChatRoomsState()
