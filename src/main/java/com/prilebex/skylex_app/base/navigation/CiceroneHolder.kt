/*
 * Keeps one Cicerone per string key and creates it on first request, so the router and the
 * navigator holder for a key always come from the same instance.
 */
package com.prilebex.skylex_app.base.navigation

import com.prilebex.navigation.GlobalRouter
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder

class CiceroneHolder {

    private val ciceroneHolder: MutableMap<String, Cicerone<GlobalRouter>> = mutableMapOf()

    fun getOrCreateRouter(key: String): GlobalRouter {
        return ciceroneHolder[key]?.router ?: run {
            val newCicerone = Cicerone.create(GlobalRouter())
            ciceroneHolder[key] = newCicerone
            newCicerone.router
        }
    }

    /**
     * Uses the same lookup as getOrCreateRouter, so whichever of the two is called first creates
     * the shared Cicerone.
     */
    fun getOrCreateHolder(key: String): NavigatorHolder {
        return ciceroneHolder[key]?.navigatorHolder ?: run {
            val newCicerone = Cicerone.create(GlobalRouter())
            ciceroneHolder[key] = newCicerone
            newCicerone.navigatorHolder
        }
    }

    /**
     * After removal, the next request for this key builds a fresh Cicerone.
     */
    fun remove(key: String) {
        ciceroneHolder.remove(key)
    }
}
