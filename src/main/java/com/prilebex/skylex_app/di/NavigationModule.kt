/*
 * Registers navigation singletons so that one Cicerone instance, and the GlobalRouter and
 * navigator holder taken from it, are shared app-wide.
 */
package com.prilebex.skylex_app.di

import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.base.navigation.CiceroneHolder

import org.koin.dsl.module

import ru.terrakok.cicerone.Cicerone

val navigationModule = module {

    single { CiceroneHolder() }

    single { Cicerone.create(GlobalRouter()) }

    single { get<Cicerone<GlobalRouter>>().router as GlobalRouter }

    single { get<Cicerone<GlobalRouter>>().getNavigatorHolder() }
}
