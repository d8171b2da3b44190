/*
 * Registers a Koin module of notification singletons: the repository bound to its interface, the
 * notification manager, the group storage it uses and three receiver instances. Each is built
 * once, on first request.
 */
package com.prilebex.skylex_app.di

import android.content.Context
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_notification.repository.NotificationsRepository
import com.prilebex.i_notification.repository.NotificationsRepositoryImpl
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.features.notifications.CallActionReceiver
import com.prilebex.skylex_app.features.notifications.NotificationDeleteReceiver
import com.prilebex.skylex_app.features.notifications.VideoCallActionReceiver
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import com.prilebex.skylex_app.features.notifications.storage.NotificationGroupsStorage
import org.koin.dsl.module

val notificationsModule = module {
    // Bound to the interface type, so consumers must request NotificationsRepository; asking for
    // NotificationsRepositoryImpl finds no definition.
    single<NotificationsRepository> {
        NotificationsRepositoryImpl()
    }
    single {
        // Dependencies are resolved by explicit type when this is first built.
        // NotificationGroupsStorage comes from this module. Context, UserInteractor,
        // CallsInteractor and DispatchersProvider must be defined in another loaded module, or
        // creation fails.
        SkylexNotificationManager(
            storage = get<NotificationGroupsStorage>(),
            userInteractor = get<UserInteractor>(),
            context = get<Context>(),
            callsInteractor = get<CallsInteractor>(),
            dispatchersProvider = get<DispatchersProvider>()
        )
    }
    single {
        NotificationDeleteReceiver()
    }
    single {
        CallActionReceiver()
    }
    single {
        VideoCallActionReceiver()
    }
    single {
        NotificationGroupsStorage()
    }
}
