/*
 * One pager page: a title, body text and a drawable resource id.
 */
package com.prilebex.skylex_app.features.auth.viewpager

data class ViewPagerItem(
    val title: String = "",
    val text: String = "",
    val image: Int = 0
)
