/*
 * Pairs a message with whether it was added, updated or removed.
 */
package com.prilebex.domain.messages

data class MessageUpdateInfo(val message: Message, val actionType: Type)
