package com.prilebex.domain.deeplinks

/**
 * Either no link (None) or a link that carries the id of a user profile.
 */
sealed class DeepLinkType {
    object None : DeepLinkType()
    data class UserProfileLink(val userId: String) : DeepLinkType()
}
