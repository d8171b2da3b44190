/*
 * Picks the bottom navigation menu resource from whether the current user's id is registered as
 * support.
 */
package com.prilebex.skylex_app.features.main_flow.menu

import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor

class BottomMenuProvider(
    userInteractor: UserInteractor,
    supportInteractor: SupportInteractor
) {

    /**
     * The choice is made once, when the provider is built, so later role changes do not alter the
     * menu.
     */
    private val menuProvider: MenuProvider = if (supportInteractor.isUserSupport(userInteractor.userInfo.id)) {
        SupportBottomMenuProvider()
    } else {
        UserBottomMenuProvider()
    }

    fun provideBottomMenuId() = menuProvider.provideBottomMenuId()
}
