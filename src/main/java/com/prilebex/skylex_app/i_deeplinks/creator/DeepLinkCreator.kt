/*
 * Contract for producing a shareable link to a user's profile.
 */
package com.prilebex.skylex_app.i_deeplinks.creator

import com.prilebex.base.utils.RequestResult

interface DeepLinkCreator {
    suspend fun createProfileLink(userId: String): RequestResult<String>
}
