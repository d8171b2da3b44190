/*
 * Closed set of singleton events carried by MainFlowChildConnector's channel, so a when over them
 * can be exhaustive without an else branch.
 */
package com.prilebex.skylex_app.features.main_flow

sealed class MainFlowChildEvent {
    object OpenSupport : MainFlowChildEvent()
    object OpenSearch : MainFlowChildEvent()
    object OpenChats : MainFlowChildEvent()
    object OpenMobileCalls : MainFlowChildEvent()
    object OpenProfile : MainFlowChildEvent()
    object InstructionClosed : MainFlowChildEvent()
}
