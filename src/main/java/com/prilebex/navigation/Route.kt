/*
 * Adds an optional transition animation to a Cicerone screen; both builders set it and return the
 * same instance for chaining.
 */
package com.prilebex.navigation

import ru.terrakok.cicerone.android.support.SupportAppScreen

open class Route : SupportAppScreen() {
    var animation: TransitionAnimation? = null

    fun withDefaultAnim(): Route {
        animation = TransitionAnimation()
        return this
    }

    fun withCustomAnim(transition: TransitionAnimation): Route {
        animation = transition
        return this
    }
}
