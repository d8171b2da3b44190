/*
 * Turns an incoming Uri into a DeepLinkType and acts on it. handleOrElse picks matching URIs, and
 * handleInternal parses them in parentScope. handleDeepLinkType then either opens a user profile
 * or saves the parsed link through deeplinkInteractor. Opening a profile loads the user remotely
 * and switches to the main dispatcher, and handleUserProfileResponse then routes to the profile
 * screen. Parse and load errors end the flow with no action, and subclasses can override
 * handleDeepLinkType to handle more link types.
 */
package com.prilebex.skylex_app.features.deeplink

import android.net.Uri
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.deeplinks.DeepLinkType
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import com.prilebex.skylex_app.mediator.UserProfileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

open class BaseDeepLinkHandler(
    private val parentScope: CoroutineScope,
    private val router: GlobalRouter,
    private val deepLinkHost: String
) : KoinComponent {

    private val deeplinkInteractor: DeeplinkInteractor by inject()
    private val authInteractor: AuthInteractor by inject()
    private val userInteractor: UserInteractor by inject()
    private val dispatchersProvider: DispatchersProvider by inject()

    fun handleOrElse(uri: Uri?, fallback: () -> Unit = {}) {
        // The test is a substring check on the whole URI text. A null uri, or one whose text lacks
        // deepLinkHost, goes to fallback, which does nothing by default.
        if (uri != null && uri.toString().contains(deepLinkHost)) {
            handleInternal(uri)
        } else {
            fallback()
        }
    }

    open fun handleDeepLinkType(data: DeepLinkType) {
        when (data) {
            is DeepLinkType.UserProfileLink -> {
                // A profile opens only for an authorized user whose userInfo hasName. In every
                // other case the parsed link is saved rather than dropped.
                if (authInteractor.isAuthorized() && userInteractor.userInfo.hasName) {
                    openUserProfileScreen(data.userId)
                } else {
                    deeplinkInteractor.saveDeepLinkData(data)
                }
            }
            is DeepLinkType.None -> { // do nothing
            }
            else -> {
            }
        }
    }

    private fun handleInternal(uri: Uri) {
        parentScope.launch {
            val result = deeplinkInteractor.parseDeepLink(uri)
            when (result) {
                is RequestResult.Error -> { //do nothing
                }
                is RequestResult.Success -> {
                    handleDeepLinkType(result.data)
                }
            }
        }
    }

    private fun openUserProfileScreen(userId: String) {
        parentScope.launch {
            val result = userInteractor.loadRemoteUsersByIds(ids = listOf(userId))
            // The navigation in handleUserProfileResponse runs on the main dispatcher, while the
            // remote load above runs on parentScope's own context.
            withContext(dispatchersProvider.main()) {
                when (result) {
                    is RequestResult.Error -> { // do nothing
                    }
                    is RequestResult.Success -> {
                        handleUserProfileResponse(result.data, userId)
                    }
                }
            }
        }
    }

    internal fun handleUserProfileResponse(data: List<UserInfo>, userId: String) {
        // The loaded list is searched for the requested id. If it is empty or has no match, the
        // method returns without navigating.
        val userInfo = data.find { it.id == userId } ?: return
        // A link to the current user's own id causes no navigation.
        if (userInfo.id != userInteractor.userInfo.id) {
            // The route goes back to MainFlowScreen and then to the profile screen. The screen is
            // built with the loaded user's isLawyer flag and the default animation.
            router.backAndForward(
                backTo = MainFlowScreen,
                screen = UserProfileProvider.provideUserProfileScreen(
                    isLawyer = userInfo.isLawyer,
                    userId = userId
                ).withDefaultAnim()
            )
        }
    }
}
