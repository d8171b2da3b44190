/*
 * Wraps one Route in a Cicerone Command so a navigator can receive it.
 */
package com.prilebex.navigation.commands

import com.prilebex.navigation.Route
import ru.terrakok.cicerone.commands.Command

class AddScreenCommand(val screen: Route) : Command
