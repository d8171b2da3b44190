/*
 * Koin module that registers the calendar feature's objects as singletons, each created once on
 * first request; interface bindings let other definitions resolve them by abstraction through
 * get().
 */
package com.prilebex.skylex_app.di

import com.prilebex.i_calendly.CalendarFeatureRequest
import com.prilebex.i_calendly.CalendarInteractor
import com.prilebex.i_calendly.mapper.CalendlyMapper
import com.prilebex.i_calendly.repository.CalendarRepository
import com.prilebex.i_calendly.repository.CalendarRepositoryImpl
import com.prilebex.skylex_app.mediator.CalendarFeatureRequestImpl
import org.koin.dsl.module

val calendarInteractorModule = module {
    single { CalendlyMapper() }

    single<CalendarRepository> {
        CalendarRepositoryImpl()
    }

    single<CalendarFeatureRequest> {
        CalendarFeatureRequestImpl(
            get()
        )
    }

    // Each get() is resolved by the matching constructor parameter type, so those types must be
    // registered in a loaded module.
    single {
        CalendarInteractor(
            get(),
            get(),
            get()
        )
    }
}
