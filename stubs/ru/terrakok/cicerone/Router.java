// Stand-in for Cicerone 5's Router: turns navigation calls into command batches for its NavigatorHolder.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

public class Router {
    final NavigatorHolder navigatorHolder = new NavigatorHolder();

    public void navigateTo(Screen screen) {
        executeCommands(new Forward(screen));
    }

    /** Clears the chain, then puts screen in place of its root. */
    public void newRootScreen(Screen screen) {
        executeCommands(new BackTo(null), new Replace(screen));
    }

    /** A null screen goes back to the root. */
    public void backTo(Screen screen) {
        executeCommands(new BackTo(screen));
    }

    public void exit() {
        executeCommands(new Back());
    }

    protected void executeCommands(Command... commands) {
        navigatorHolder.execute(commands);
    }
}
