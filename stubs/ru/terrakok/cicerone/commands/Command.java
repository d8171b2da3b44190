// Stand-in for Cicerone 5's Command: marker for what a Navigator applies.
package ru.terrakok.cicerone.commands;

public interface Command {
}
