// Stand-in for Cicerone 5's Screen: a navigation target named by its key (the class name unless overridden).
package ru.terrakok.cicerone;

public abstract class Screen {
    public String getScreenKey() {
        return getClass().getName();
    }
}
