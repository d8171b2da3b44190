package com.prilebex.i_messages.response

import com.prilebex.domain.messages.Message

/***
 * RemoteMessageData
 *
 * A data class to represent a message from online db
 *
 * @param message the message to get
 * @param actionType the type of the action
 */
data class RemoteMessageData(
   val message : Message,
   val actionType : ActionType,
)
