/*
 * Koin module that wires the contacts feature. ContactsInteractor is built from the repository and
 * a feature request, and the repository combines three sources: device contacts read through the
 * Android context, a database source over a DAO, and an in-memory source. Every binding is a
 * `single`, so the container creates each object once, on first request, and shares it afterward.
 * The DAO, user, avatars, auth and workers-manager dependencies must be declared in other modules
 * loaded into the same container, or resolving the first consumer fails.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.logout.LogoutListener
import com.prilebex.i_contacts.ContactsFeatureRequest
import com.prilebex.i_contacts.ContactsInteractor
import com.prilebex.i_contacts.ContactsLogoutListener
import com.prilebex.i_contacts.repository.ContactsRepository
import com.prilebex.i_contacts.repository.ContactsRepositoryImpl
import com.prilebex.i_contacts.repository.data_source.db.DbContactsSource
import com.prilebex.i_contacts.repository.data_source.db.DbContactsSourceImpl
import com.prilebex.i_contacts.repository.data_source.local.LocalContactsSource
import com.prilebex.i_contacts.repository.data_source.local.LocalContactsSourceImpl
import com.prilebex.i_contacts.repository.data_source.memory.MemorySource
import com.prilebex.i_contacts.repository.data_source.memory.MemorySourceImpl
import com.prilebex.skylex_app.mediator.ContactsFeatureRequestImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Qualifier name for the contacts logout listener; lookups must use this exact string to get that
 * binding.
 */
const val CONTACTS_LOGOUT_LISTENER = "contacts_logout_listener"
val contactsInteractorModule = module {
    single<ContactsInteractor> {
        ContactsInteractor(
            contactsRepository = get(),
            featureRequest = get()
        )
    }
    single<DbContactsSource> { DbContactsSourceImpl(contactsDao = get()) }
    single<LocalContactsSource> { LocalContactsSourceImpl(context = androidContext()) }
    // As a singleton, the in-memory source's state is shared by all repository users for the
    // container's lifetime.
    single<MemorySource> { MemorySourceImpl() }
    single<ContactsRepository> {
        ContactsRepositoryImpl(
            localSource = get(),
            dbSource = get(),
            memorySource = get()
        )
    }
    single<ContactsFeatureRequest> {
        ContactsFeatureRequestImpl(
            context = androidContext(),
            userInteractor = get(),
            avatarsInteractor = get(),
            authInteractor = get()
        )
    }
    // The named qualifier lets this LogoutListener coexist with other LogoutListener bindings
    // without a definition clash.
    single<LogoutListener>(qualifier = named(CONTACTS_LOGOUT_LISTENER)) {
        ContactsLogoutListener(workersManager = get())
    }
}
