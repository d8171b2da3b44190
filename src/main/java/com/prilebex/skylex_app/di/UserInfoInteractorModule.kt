/*
 * Wires the user-info layer into Koin, from local and remote sources through a repository up to
 * the interactor. Every binding is a singleton built on first request, and each get() resolves its
 * argument by type from the loaded graph, so the order of registration here does not matter.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.logout.LogoutListener
import com.prilebex.i_user.UserInfoMapper
import com.prilebex.i_user.UserInteractor
import com.prilebex.i_user.UserInteractorFeatureRequest
import com.prilebex.i_user.UserInfoLogoutListener
import com.prilebex.i_user.repository.UserInfoRepository
import com.prilebex.i_user.repository.UserInfoRepositoryImpl
import com.prilebex.i_user.repository.data_source.local.LocalUserInfoSourceImpl
import com.prilebex.i_user.repository.data_source.local.LocalUserSource
import com.prilebex.i_user.repository.data_source.remote.RemoteUserInfoSourceImpl
import com.prilebex.i_user.repository.data_source.remote.RemoteUserSource
import com.prilebex.skylex_app.mediator.UserInteractorFeatureRequestImpl
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Code that injects this listener must ask with named(USER_LOGOUT_LISTENER), because a plain
 * request by type will not find it.
 */
const val USER_LOGOUT_LISTENER = "user_logout_listener"
val userInfoInteractorModule = module {
    single { UserInfoMapper() }
    // Each get() is matched by constructor parameter type, so a missing binding fails only when
    // this source is first created.
    single<LocalUserSource> { LocalUserInfoSourceImpl(get(), get(), get(), get()) }
    single<RemoteUserSource> { RemoteUserInfoSourceImpl(get(), get()) }
    single<UserInfoRepository> { UserInfoRepositoryImpl(get(), get()) }
    single<UserInteractorFeatureRequest> { UserInteractorFeatureRequestImpl(get()) }
    single<LogoutListener>(qualifier = named(USER_LOGOUT_LISTENER)) {
        UserInfoLogoutListener(
            get(),
            get(),
            get()
        )
    }
    // Registered without an explicit type, so it is looked up as UserInteractor itself.
    single {
        UserInteractor(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
