/*
 * Registers Koin singletons for deep links: a creator, a parser, an in-memory link store, and an
 * interactor built from all three plus the Android context and a dispatchers provider.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.database.deeplinks.DeepLinkMemoryStorage
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import com.prilebex.skylex_app.i_deeplinks.creator.DeepLinkCreator
import com.prilebex.skylex_app.i_deeplinks.creator.FirebaseLinkCreator
import com.prilebex.skylex_app.i_deeplinks.data.IosDeepLinkParams
import com.prilebex.skylex_app.i_deeplinks.parser.DeepLinkParser
import com.prilebex.skylex_app.i_deeplinks.parser.FirebaseLinkParser
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val deeplinkInteractorModule = module {
    // The creator is built with fixed iOS link parameters and a base link prefix.
    single<DeepLinkCreator> { FirebaseLinkCreator(get(), IosDeepLinkParams("com.example.app", "YOUR_IOS_APP_ID", "4.20"), "https://links.example/") }
    single<DeepLinkParser> { FirebaseLinkParser(get()) }
    single<DeepLinkMemoryStorage> { DeepLinkMemoryStorage() }
    // DispatchersProvider is not declared here, so another loaded Koin module must supply it, or
    // resolving the interactor fails.
    single<DeeplinkInteractor> { DeeplinkInteractor(androidContext(), get<DeepLinkCreator>(), get<DeepLinkParser>(), get<DispatchersProvider>(), get<DeepLinkMemoryStorage>()) }
}
