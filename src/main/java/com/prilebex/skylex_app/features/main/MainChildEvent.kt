/*
 * Events that MainChildConnector broadcasts to child screens; each one is a singleton with no
 * payload.
 */
package com.prilebex.skylex_app.features.main

sealed class MainChildEvent {

  object OpenSupportTab : MainChildEvent()
  object SubscribeToRemoteChatRooms : MainChildEvent()
  object LogoutConfirmed : MainChildEvent()
}
