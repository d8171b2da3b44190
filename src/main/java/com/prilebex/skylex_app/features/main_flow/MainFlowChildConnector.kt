/*
 * Child screens of the main flow call its suspend methods to push MainFlowChildEvent objects into
 * one shared channel, which a collector reads in order. Each method sends exactly one fixed event.
 */
package com.prilebex.skylex_app.features.main_flow

import kotlinx.coroutines.channels.Channel

class MainFlowChildConnector {

    /**
     * Created with the default capacity, so each send suspends until a receiver takes the event;
     * with no collector running, the sender waits.
     */
    val channel = Channel<MainFlowChildEvent>()

    suspend fun openSupport() {
        channel.send(MainFlowChildEvent.OpenSupport)
    }

    suspend fun openSearch() {
        channel.send(MainFlowChildEvent.OpenSearch)
    }

    suspend fun openChats() {
        channel.send(MainFlowChildEvent.OpenChats)
    }

    suspend fun openMobileCalls() {
        channel.send(MainFlowChildEvent.OpenMobileCalls)
    }

    suspend fun openProfile() {
        channel.send(MainFlowChildEvent.OpenProfile)
    }

    suspend fun onInstructionClosed() {
        channel.send(MainFlowChildEvent.InstructionClosed)
    }
}
