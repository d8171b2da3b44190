/*
 * Supplies the bottom navigation menu used for ordinary users.
 */
package com.prilebex.skylex_app.features.main_flow.menu

import com.prilebex.skylex_app.R

class UserBottomMenuProvider : MenuProvider {

    override fun provideBottomMenuId() = R.menu.menu_bottom_nav_user
}
