/*
 * iOS bundle id, App Store id and minimum app version for links.
 */
package com.prilebex.skylex_app.i_deeplinks.data

data class IosDeepLinkParams(
    val appStorePackage: String,
    val appStoreId: String,
    val minVersion: String
)
