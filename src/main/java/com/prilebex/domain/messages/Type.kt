/*
 * Three singletons naming the kind of change, used as MessageUpdateInfo.actionType.
 */
package com.prilebex.domain.messages

sealed class Type {
    object Added: Type()
    object Updated: Type()
    object Removed: Type()
}
