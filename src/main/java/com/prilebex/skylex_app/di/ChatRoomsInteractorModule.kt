/*
 * Wires the chat rooms feature into Koin. The mapper feeds the remote and local room sources, and
 * the repository combines both. The repository and feature request then feed the three observers
 * and the interactor. Every definition is a single except the match helper. Dependencies such as
 * the database, analyticsInteractor, authInter and deletedRoomsStorage are not declared here, so
 * another loaded module must provide them.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.logout.LogoutListener
import com.prilebex.i_chat_rooms.ChatRoomsFeatureRequest
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsLogoutListener
import com.prilebex.i_chat_rooms.data.DeletedRoomsManager
import com.prilebex.i_chat_rooms.helper.ChatRoomMatchHelper
import com.prilebex.i_chat_rooms.mapper.ChatRoomsMapper
import com.prilebex.i_chat_rooms.observer.ChatRoomByIdObserver
import com.prilebex.i_chat_rooms.observer.ChatsWithAvatarsObserver
import com.prilebex.i_chat_rooms.observer.RemoteChatRoomsObserver
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepository
import com.prilebex.i_chat_rooms.repository.ChatRoomsRepositoryImpl
import com.prilebex.i_chat_rooms.repository.data_source.local.LocalRoomsSource
import com.prilebex.i_chat_rooms.repository.data_source.local.LocalRoomsSourceImpl
import com.prilebex.i_chat_rooms.repository.data_source.remote.RemoteRoomsSource
import com.prilebex.i_chat_rooms.repository.data_source.remote.RemoteRoomsSourceImpl
import com.prilebex.skylex_app.mediator.ChatRoomsFeatureRequestImpl
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Qualifier for the logout listener binding below; code fetching this listener must pass
 * named(ROOMS_LOGOUT_LISTENER), since an unqualified LogoutListener lookup will not match it.
 */
const val ROOMS_LOGOUT_LISTENER = "rooms_logout_listener"

val chatRoomsInteractorModule = module {

    single {
        ChatRoomsMapper(
            analyticsInteractor = get()
        )
    }

    // Bound to the interface type, so consumers ask for RemoteRoomsSource rather than the
    // implementation class.
    single<RemoteRoomsSource> {
        RemoteRoomsSourceImpl(
            database = get(),
            mapper = get()
        )
    }

    single<LocalRoomsSource> {
        LocalRoomsSourceImpl(
            db = get(),
            mapper = get(),
        )
    }

    single<ChatRoomsRepository> {
        ChatRoomsRepositoryImpl(
            remoteSource = get(),
            localSource = get(),
        )
    }

    // The named qualifier lets this LogoutListener binding sit alongside other LogoutListener
    // definitions without a conflict.
    single<LogoutListener>(named(ROOMS_LOGOUT_LISTENER)) {
        ChatRoomsLogoutListener(
            db = get()
        )
    }

    single<ChatRoomsFeatureRequest> {
        ChatRoomsFeatureRequestImpl(
            userInteractor = get(),
            supportInteractor = get(),
            avatarsInteractor = get(),
            contactsInteractor = get(),
        )
    }

    single {
        ChatsWithAvatarsObserver(
            repository = get(),
            featureRequest = get(),
        )
    }

    single {
        ChatRoomByIdObserver(
            repository = get(),
            featureRequest = get(),
        )
    }

    // RemoteChatRoomsObserver and DeletedRoomsManager are declared further down; Koin resolves
    // get() when the instance is first created, not in declaration order.
    single {
        ChatRoomsInteractor(
            authInter = get(),
            repository = get(),
            featureRequest = get(),
            chatsObserver = get(),
            chatRoomByIdObserver = get(),
            remoteChatRoomsObserver = get(),
            deletedRoomsManager = get(),
        )
    }

    single {
        RemoteChatRoomsObserver(
            repository = get(),
            featureRequest = get(),
            deletedRoomsManager = get(),
        )
    }

    // As a single, one manager instance is shared by the interactor and RemoteChatRoomsObserver,
    // so both see the same deleted-room state.
    single {
        DeletedRoomsManager(
            deletedRoomsStorage = get()
        )
    }

    // A factory, so each get() builds a fresh helper instead of sharing one.
    factory {
        ChatRoomMatchHelper(
            featureRequest = get()
        )
    }
}
