package com.prilebex.skylex_app.features.main_flow

import com.prilebex.skylex_app.base.vm.BaseViewEvent

/**
 * Every case is a data-less object naming the tab or search to select.
 */
sealed class MainFlowViewEvent : BaseViewEvent {
    object SelectSearch : MainFlowViewEvent()
    object SelectSupportTab : MainFlowViewEvent()
    object SelectChatsTab : MainFlowViewEvent()
    object SelectMobileCallsTab : MainFlowViewEvent()
    object SelectProfileTab : MainFlowViewEvent()
}
