/*
 * Builds the avatars stack as Koin singletons: a mapper, remote and local sources, a repository
 * combining them, and the interactor on top. Definition order does not matter, since each get() is
 * resolved by type when a singleton is first requested.
 */
package com.prilebex.skylex_app.di

import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_avatars.mapper.AvatarsMapper
import com.prilebex.i_avatars.repository.AvatarsRepository
import com.prilebex.i_avatars.repository.AvatarsRepositoryImpl
import com.prilebex.i_avatars.repository.local.LocalAvatarsSource
import com.prilebex.i_avatars.repository.local.LocalAvatarsSourceImpl
import com.prilebex.i_avatars.repository.remote.RemoteAvatarsSource
import com.prilebex.i_avatars.repository.remote.RemoteAvatarsSourceImpl
import org.koin.dsl.module

val avatarsInteractorModule = module {

    single<AvatarsMapper> {
        AvatarsMapper()
    }

    single<RemoteAvatarsSource> {
        // The mapper resolves to the AvatarsMapper singleton above, while the database must come
        // from another module.
        RemoteAvatarsSourceImpl(
            database = get(),
            mapper = get()
        )
    }

    single<LocalAvatarsSource> {
        LocalAvatarsSourceImpl(get())
    }

    single<AvatarsRepository> {
        AvatarsRepositoryImpl(
            localSource = get(),
            remoteSource = get(),
        )
    }

    single<AvatarsInteractor> {
        AvatarsInteractor(
            avatarsRepository = get()
        )
    }
}
