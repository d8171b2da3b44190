/*
 * Defines two create-chat actions, each pairing a drawable resource id with a string resource id
 * that defaults per subclass.
 */
package com.prilebex.skylex_app.features.create_chat.data

import com.prilebex.skylex_app.R

/**
 * Subclasses override these open properties and also pass them to the base constructor, so both
 * hold the same values.
 */
sealed class CreateChatRoomAction(open val imageAction: Int, open val actionText: Int){
    data class Share(override val imageAction: Int = R.drawable.ic_invite_friend, override val actionText: Int = R.string.create_chat_invite_friend)  : CreateChatRoomAction(imageAction, actionText)
    data class CreateGroupChat(override val imageAction: Int = R.drawable.ic_create_group_room, override val actionText: Int = R.string.create_chat_create_group_chat) : CreateChatRoomAction(imageAction, actionText)
}
