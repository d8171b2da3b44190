/*
 * Registers a Koin module for the support chain: local and remote sources feed a repository, which
 * feeds an interactor, each kept as one shared instance.
 */
package com.prilebex.skylex_app.di

import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_support.repository.SupportRepository
import com.prilebex.i_support.repository.SupportRepositoryImpl
import com.prilebex.i_support.repository.data_source.local.LocalSupportSource
import com.prilebex.i_support.repository.data_source.local.LocalSupportSourceImpl
import com.prilebex.i_support.repository.data_source.remote.RemoteSupportSource
import com.prilebex.i_support.repository.data_source.remote.RemoteSupportSourceImpl
import org.koin.dsl.module

val supportModule = module {
    // These singletons are created lazily on first request; what the sources' get() calls need is
    // not declared here, so Koin finds it in other loaded modules.
    single<LocalSupportSource> {
        LocalSupportSourceImpl(get())
    }
    single<RemoteSupportSource> {
        RemoteSupportSourceImpl(get())
    }
    single<SupportRepository> {
        // Koin resolves each of the three get() calls by the type of the matching constructor
        // parameter.
        SupportRepositoryImpl(get(), get(), get())
    }
    single<SupportInteractor> {
        SupportInteractor(get())
    }
}
