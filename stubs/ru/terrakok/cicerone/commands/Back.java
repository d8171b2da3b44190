// Stand-in for Cicerone 5's Back: leaves the current screen.
package ru.terrakok.cicerone.commands;

public class Back implements Command {
}
