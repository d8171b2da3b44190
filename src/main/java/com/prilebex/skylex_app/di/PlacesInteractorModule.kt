/*
 * Registers a Koin module that builds the places chain as singletons: a remote source from the
 * Android context, a repository wrapping that source, and an interactor wrapping the repository.
 */
package com.prilebex.skylex_app.di

import com.prilebex.i_places.PlacesInteractor
import com.prilebex.i_places.repository.PlacesRepository
import com.prilebex.i_places.repository.PlacesRepositoryImpl
import com.prilebex.i_places.repository.remote.PlacesRemoteSource
import com.prilebex.i_places.repository.remote.PlacesRemoteSourceImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val placesInteractorModule: Module  = module {
    // Built eagerly when Koin starts, so androidContext() must already be set on the Koin
    // application by then.
    single<PlacesRemoteSource>(createdAtStart = true) {
        PlacesRemoteSourceImpl(androidContext())
    }
    single<PlacesRepository>{
        PlacesRepositoryImpl(get())
    }
    single<PlacesInteractor>{
        PlacesInteractor(get())
    }
}
