/*
 * Registers the messaging layer with Koin: the mapper, the local and remote message sources, the
 * repository built on them, the interactor, a logout listener and helper objects. Every `single`
 * is created on first request and then shared, while `get()` resolves each constructor argument by
 * its parameter type, so declaration order here does not matter.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.logout.LogoutListener
import com.prilebex.i_messages.MessagesFeatureRequest
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.i_messages.MessagesLogoutListener
import com.prilebex.i_messages.data.MessageAttachmentFactory
import com.prilebex.i_messages.data.MessagesMapper
import com.prilebex.i_messages.data.NewMessagesManager
import com.prilebex.i_messages.helper.MessagesMatchHelper
import com.prilebex.i_messages.repository.MessagesRepository
import com.prilebex.i_messages.repository.MessagesRepositoryImpl
import com.prilebex.i_messages.repository.data_source.local.LocalMessageSourceImpl
import com.prilebex.i_messages.repository.data_source.local.LocalMessagesSource
import com.prilebex.i_messages.repository.data_source.remote.RemoteMessageSourceImpl
import com.prilebex.i_messages.repository.data_source.remote.RemoteMessagesSource
import com.prilebex.skylex_app.mediator.MessagesFeatureRequestImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Qualifier string for the messages `LogoutListener`; lookups must use this same name to reach
 * this binding.
 */
const val MESSAGES_LOGOUT_LISTENER = "messages_logout_listener"

val messagesInteractorModule = module {

    single { MessagesMapper() }

    single<LocalMessagesSource> { LocalMessageSourceImpl(get(),get()) }

    single<RemoteMessagesSource> { RemoteMessageSourceImpl(get(),get()) }

    single<MessagesRepository> { MessagesRepositoryImpl(get(),get()) }

    // The name keeps this binding apart from any other `LogoutListener` definitions in loaded
    // modules.
    single<LogoutListener>(named(MESSAGES_LOGOUT_LISTENER)) {
        MessagesLogoutListener(get())
    }

    single<MessagesFeatureRequest> {
        MessagesFeatureRequestImpl(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single { NewMessagesManager(get()) }

    single {
        MessagesInteractor(
            get(), get(), get(), get(), get()
        )
    }

    // `androidContext()` works only if Koin was started with an Android context; otherwise
    // resolving this definition throws.
    single { MessageAttachmentFactory(androidContext()) }

    // `factory` builds a new helper for each injection rather than sharing one.
    factory { MessagesMatchHelper(get()) }
}
