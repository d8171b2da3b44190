/*
 * Wraps one Route in a Cicerone Command; screen is fixed at construction.
 */
package com.prilebex.navigation.commands

import com.prilebex.navigation.Route
import ru.terrakok.cicerone.commands.Command

class OpenDialogCommand(val screen: Route) : Command
