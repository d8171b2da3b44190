/*
 * Empty state type for the dial-pad view model, holding no fields.
 */
package com.prilebex.skylex_app.features.mobile_calls

import com.prilebex.skylex_app.base.vm.BaseVmState

class MobileCallsState() : BaseVmState()
