/*
 * Registers the tooltip feature in Koin: one TooltipsRepository over TooltipsStorage, shared by
 * the interactor and a logout listener.
 */
package com.prilebex.skylex_app.di

import com.example.i_tooltips.TooltipsInteractor
import com.example.i_tooltips.TooltipsLogoutListener
import com.example.i_tooltips.TooltipsRepository
import com.prilebex.base.logout.LogoutListener
import com.prilebex.database.tooltips.TooltipsStorage
import org.koin.core.qualifier.named
import org.koin.dsl.module

const val TOOLTIP_LOGOUT_LISTENER = "tooltip_logout_listener"

val tooltipsInteractorModule = module {
    single<TooltipsRepository> {
        TooltipsRepository(get<TooltipsStorage>())
    }
    single<TooltipsInteractor> {
        TooltipsInteractor(get<TooltipsRepository>())
    }
    // The name qualifier separates this LogoutListener binding from any other LogoutListener
    // registered in the same container.
    single<LogoutListener>(named(TOOLTIP_LOGOUT_LISTENER)) {
        TooltipsLogoutListener(get<TooltipsRepository>())
    }
}
