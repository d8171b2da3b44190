/*
 * Marker type for one-off view events sent through BaseVm.sendEvent.
 */
package com.prilebex.skylex_app.base.vm

interface BaseViewEvent
