/*
 * Chat rooms state that adds nothing to the inherited base chat rooms state.
 */
package com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms

import com.prilebex.skylex_app.features.chat_rooms.base.BaseChatRoomsState

class ChatRoomsState : BaseChatRoomsState()
