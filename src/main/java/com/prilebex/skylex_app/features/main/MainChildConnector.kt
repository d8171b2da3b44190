/*
 * Broadcasts one-way events from the main screen to child screens. Each getChannel call opens an
 * independent subscription that receives only events sent after it opened. A send suspends only
 * while a subscriber's buffer is full, and events sent when there are no subscribers are lost.
 */
package com.prilebex.skylex_app.features.main

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

class MainChildConnector {

  private val broadcastChannel = BroadcastChannel<MainChildEvent>(Channel.BUFFERED)

  fun getChannel(): ReceiveChannel<MainChildEvent> {
    return broadcastChannel.openSubscription()
  }

  suspend fun openSupportTab() {
    broadcastChannel.send(MainChildEvent.OpenSupportTab)
  }

  suspend fun subscribeToRemoteChatRooms() {
    broadcastChannel.send(MainChildEvent.SubscribeToRemoteChatRooms)
  }

  suspend fun onLogoutConfirmed() {
    broadcastChannel.send(MainChildEvent.LogoutConfirmed)
  }
}
