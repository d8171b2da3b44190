/*
 * Opens a sharing dialog for a sharing type only when the user is authorized and their info has a
 * name, posting the router call onto the main dispatcher within the caller's scope.
 */
package com.prilebex.skylex_app.features.sharing

import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.domain.sharing.SharingType
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

open class BaseSharingHandler(
    private val parentScope: CoroutineScope,
    private val router: GlobalRouter
) : KoinComponent {
    private val authInteractor: AuthInteractor by inject()
    private val userInteractor: UserInteractor by inject()
    private val dispatchersProvider: DispatchersProvider by inject()

    fun handleDataByType(sharingType: SharingType) {
        // The && short-circuits, so userInfo is read only for an authorized user; otherwise the
        // request is silently dropped.
        if (authInteractor.isAuthorized() && userInteractor.userInfo.hasName) {
            openSharingScreen(sharingType)
        }
    }

    private fun openSharingScreen(sharingType: SharingType) {
        // Launching in parentScope ties the dialog opening to that scope's lifetime, so a
        // cancelled scope never opens it.
        parentScope.launch(dispatchersProvider.main()) {
            router.openDialog(SharingScreen(sharingType))
        }
    }
}
