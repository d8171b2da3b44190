/*
 * Contract for turning an incoming, possibly null, URI into a deep link type.
 */
package com.prilebex.skylex_app.i_deeplinks.parser

import android.net.Uri
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.deeplinks.DeepLinkType

interface DeepLinkParser {
    suspend fun parseDeepLink(uri: Uri?): RequestResult<DeepLinkType>
}
