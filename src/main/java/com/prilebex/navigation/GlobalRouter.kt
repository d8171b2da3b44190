/*
 * Extends the Cicerone router with commands for dialogs, tab switches, added screens and back.
 * Each method passes its command or commands to executeCommands.
 */
package com.prilebex.navigation

import com.prilebex.navigation.commands.AddScreenCommand
import com.prilebex.navigation.commands.OpenDialogCommand
import com.prilebex.navigation.commands.ReplaceTabCommand

import ru.terrakok.cicerone.Router
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Forward

class GlobalRouter : Router() {
    fun openDialog(screen: Route) {
        executeCommands(OpenDialogCommand(screen))
    }

    fun replaceTab(screen: Route) {
        executeCommands(ReplaceTabCommand(screen))
    }

    /**
     * Sends BackTo and Forward as two separate calls. With BaseNavigator, a null backTo clears the
     * stack before the Forward.
     */
    fun backAndForward(backTo: Route?, screen: Route) {
        executeCommands(BackTo(backTo))
        executeCommands(Forward(screen))
    }

    fun addScreen(screen: Route) {
        executeCommands(AddScreenCommand(screen))
    }

    fun back() {
        executeCommands(Back())
    }
}
