/*
 * Carries no message or cause; only its type tells callers what failed.
 */
package com.prilebex.base.errors

class GetChatRoomInfoError : Throwable()
