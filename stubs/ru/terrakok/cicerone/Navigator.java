// Stand-in for Cicerone 5's Navigator (no registry serves Cicerone): applies a batch of commands.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Command;

public interface Navigator {
    void applyCommands(Command[] commands);
}
