/*
 * Pairs a nullable backTo Route with a required navigateTo Route, both read-only.
 */
package com.prilebex.navigation.commands

import com.prilebex.navigation.Route

class BackToAndForwardCommand(val backTo: Route?, val navigateTo: Route)
