/*
 * Supplies the bottom navigation menu used for support users.
 */
package com.prilebex.skylex_app.features.main_flow.menu

import com.prilebex.skylex_app.R

class SupportBottomMenuProvider : MenuProvider {

    override fun provideBottomMenuId() = R.menu.menu_bottom_nav_support
}
