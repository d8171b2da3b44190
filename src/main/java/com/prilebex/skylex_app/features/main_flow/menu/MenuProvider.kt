/*
 * Contract for supplying a bottom navigation menu resource id.
 */
package com.prilebex.skylex_app.features.main_flow.menu

import androidx.annotation.MenuRes

interface MenuProvider {

    @MenuRes
    fun provideBottomMenuId(): Int
}
