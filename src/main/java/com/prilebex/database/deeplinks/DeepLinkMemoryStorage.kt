/*
 * Keeps the pending deep link type in memory only, starting as DeepLinkType.None; callers assign
 * deepLinkType directly and clear() resets it, and nothing survives a process restart.
 */
package com.prilebex.database.deeplinks

import com.prilebex.domain.deeplinks.DeepLinkType

class DeepLinkMemoryStorage {

    // ____________________________________________________________________________
    //  Fields
    // ____________________________________________________________________________
    var deepLinkType: DeepLinkType = DeepLinkType.None

    // ____________________________________________________________________________
    //  Public
    // ____________________________________________________________________________
    fun clear() {
        deepLinkType = DeepLinkType.None
    }

}
