/*
 * Registers app-wide singletons in a Koin module, each built once on first request and then
 * shared. Entries using androidContext() need Koin to have been started with a context. The rest
 * are assembled from other singletons in this module through get().
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.message.DefaultMessageController
import com.prilebex.base.message.MessageController
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.base.utils.DefaultDispatchersProvider
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.base.utils.file.ImageNormalizer
import com.prilebex.base.utils.file.PictureProvider
import com.prilebex.base.worker.WorkersManager
import com.prilebex.skylex_app.base.utils.StartIntentHelper
import com.prilebex.skylex_app.features.call.service.IncomingCallSoundManager
import com.prilebex.skylex_app.features.call.service.OutcomingCallSoundManager
import com.prilebex.skylex_app.features.chat.data.CurrentChatRoomHolder
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val applicationModule = module {

    // Bound to the interface, so get<DispatchersProvider>() below returns this one instance.
    single<DispatchersProvider> { DefaultDispatchersProvider() }

    single { CurrentActivityHolder() }
    single { CurrentChatRoomHolder() }
    single { IncomingCallSoundManager(androidContext()) }
    single { OutcomingCallSoundManager(androidContext()) }
    // The controller shares the same CurrentActivityHolder instance registered above.
    single<MessageController> { DefaultMessageController(get<CurrentActivityHolder>()) }
    single { FileHelper(androidContext()) }
    // Dependencies are resolved by type when first created, so declaration order here does not
    // matter.
    single { ImageNormalizer(get<FileHelper>(), get<DispatchersProvider>()) }
    single { PictureProvider(androidContext(), get<DispatchersProvider>(), get<FileHelper>()) }
    single { StartIntentHelper(androidContext()) }
    single { WorkersManager(androidContext()) }
}
